/*
 * Stand-in for the app's backend: who follows whom.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every method locks the State that holds this table. Following and unfollowing keep the users'
 * {@code follownum} and {@code fannum} in step.
 */
public final class Follows {

    private final State state;
    /** follower to the users it follows, in the order followed */
    private final Map<Integer, Set<Integer>> following = new HashMap<>();

    Follows(State state) {
        this.state = state;
    }

    /** Makes {@code follower} follow {@code target}; false when it already did or is the same user. */
    public boolean follow(int follower, int target) {
        synchronized (state) {
            if (follower == target) {
                return false;
            }
            Set<Integer> set = following.get(follower);
            if (set == null) {
                set = new LinkedHashSet<>();
                following.put(follower, set);
            }
            if (!set.add(target)) {
                return false;
            }
            UserRecord a = state.user(follower);
            UserRecord b = state.user(target);
            if (a != null) {
                a.follownum++;
            }
            if (b != null) {
                b.fannum++;
            }
            return true;
        }
    }

    /** Stops {@code follower} following {@code target}; false when it did not. */
    public boolean unfollow(int follower, int target) {
        synchronized (state) {
            Set<Integer> set = following.get(follower);
            if (set == null || !set.remove(target)) {
                return false;
            }
            UserRecord a = state.user(follower);
            UserRecord b = state.user(target);
            if (a != null && a.follownum > 0) {
                a.follownum--;
            }
            if (b != null && b.fannum > 0) {
                b.fannum--;
            }
            return true;
        }
    }

    public boolean isFollowing(int follower, int target) {
        synchronized (state) {
            Set<Integer> set = following.get(follower);
            return set != null && set.contains(target);
        }
    }

    /** The users {@code follower} follows, latest first. */
    public List<Integer> following(int follower) {
        synchronized (state) {
            List<Integer> out = new ArrayList<>();
            Set<Integer> set = following.get(follower);
            if (set != null) {
                out.addAll(set);
            }
            Collections.reverse(out);
            return out;
        }
    }

    /** The users following {@code target}. */
    public List<Integer> fans(int target) {
        synchronized (state) {
            List<Integer> out = new ArrayList<>();
            for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
                if (e.getValue().contains(target)) {
                    out.add(e.getKey());
                }
            }
            return out;
        }
    }
}
