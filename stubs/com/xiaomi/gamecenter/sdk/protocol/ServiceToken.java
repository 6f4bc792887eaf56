// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.protocol;

import com.xiaomi.gamecenter.sdk.utils.AccountType;

import java.util.EnumMap;
import java.util.Map;

public class ServiceToken {
    private static final Map<AccountType, ServiceToken> CACHE = new EnumMap<AccountType, ServiceToken>(AccountType.class);
    private final String token;
    private final AccountType accountType;

    private ServiceToken(String token, AccountType accountType) {
        this.token = token;
        this.accountType = accountType;
    }

    public static synchronized ServiceToken create(String token, AccountType accountType) {
        ServiceToken serviceToken = new ServiceToken(token, accountType);
        CACHE.put(accountType, serviceToken);
        return serviceToken;
    }

    public static synchronized void clear(AccountType accountType) {
        CACHE.remove(accountType);
    }
}
