/*
 * Builds the content view of a dialog that lists an anchor's guards in a three-column grid, and
 * fetches that list once during construction. The constructor inflates the layout and wires the
 * grid and the buy button, then calls loadAngelList. Its callback either fills the adapter or
 * swaps the grid for the empty-state text. Tapping a guard opens that user's page. The buy button
 * closes the host dialog before opening the purchase screen, and it is hidden when the viewer is
 * the anchor. The host dialog supplies the activity and context, and the request is bound to its
 * lifecycle.
 */
package com.obtara.easylive.live.controller;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseDialogFragment;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.adapter.AngelGuardAdapter;
import com.obtara.easylive.model.AnchorAngelInfo;
import com.obtara.easylive.model.AnchorGuard;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.weex.activity.WXELAngelActivity;

import java.util.ArrayList;
import java.util.List;

public class AngelPopup {
    public static final String TAG = "h";
    private final View rootView;
    private BaseDialogFragment dialog;
    private RecyclerView recyclerView;
    private AngelGuardAdapter angelAdapter;
    private TextView emptyView;
    private int liveType;

    /**
     * The dialog must already be attached to an activity, because getActivity() is used for
     * inflation and for the layout manager. The adapter gets an empty list first, and
     * loadAngelList replaces it when the response arrives.
     */
    AngelPopup(final BaseDialogFragment dialog, final int anchorId, int liveType) {
        this.dialog = dialog;
        this.liveType = liveType;
        rootView = dialog.getActivity().getLayoutInflater().inflate(R.layout.el_angel_pop_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.live_angel_rv);
        recyclerView.setLayoutManager( new GridLayoutManager(dialog.getActivity(), 3));
        recyclerView.removeItemDecoration(null);
        angelAdapter = new AngelGuardAdapter(dialog.getContext());
        angelAdapter.setGuards(new ArrayList<AnchorGuard>());
        recyclerView.setAdapter(angelAdapter);
        angelAdapter.setListener(new AngelGuardAdapter.OnGuardClickListener() {
            @Override
            public void onGuardSelected(int userId) {
                SchemeRouter.openMyLiveWeex(dialog.getActivity(), userId);
            }
        });
        emptyView = (TextView)rootView.findViewById(R.id.live_empty_angel_tv);
        TextView buyTv =(TextView) (rootView.findViewById(R.id.live_buy_angel_tv));
        // When the current user is the anchor, the button is hidden and its listener cleared.
        // Every other viewer sees it and can tap it.
        if(UserSession.isCurrentUser(anchorId)){
            buyTv.setVisibility(View.GONE);
            buyTv.setOnClickListener(null);
        }else{
            buyTv.setVisibility(View.VISIBLE);
            buyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the purchase screen starts, so the popup does
                    // not stay open over it.
                    dialog.dismiss();
                    openAngelPage(anchorId);
                }
            });
        }
        loadAngelList(anchorId);
    }

    public View getView() {
        return this.rootView;
    }

    private void openAngelPage(int anchorId) {
        WXELAngelActivity.startAngel(dialog.getContext(), anchorId, liveType);
    }

    /**
     * The request is bound to the host dialog's lifecycle and shows an error toast on failure.
     * onFailure adds nothing beyond the base handling.
     */
    private void loadAngelList(int anchorId) {
     ApiClient.getInstance().getPkService().getAnchorAngelList(anchorId).compose(
             RxTransformers.<AnchorAngelInfo>bindLifecycle(dialog)
     ).subscribe(new ApiObserver2<AnchorAngelInfo>() {
            @Override
            public void onSuccess(AnchorAngelInfo data) {
                // If both lists are empty, only the empty text is shown. Otherwise each item is
                // tagged for the adapter: 1 for online, 3 for offline, and 2 for a separator. The
                // separator is added only when offline guards exist. For example, two online and
                // one offline give [online, online, separator, offline]; none online and two
                // offline give [separator, offline, offline].
                if(data.offline.size() == 0 && data.online.size() == 0){
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    for(AnchorGuard guard : data.online){
                        guard.itemType = 1;
                    }
                    for(AnchorGuard guard : data.offline){
                        guard.itemType = 3;
                    }
                    List<AnchorGuard> anchorGuards = new ArrayList<>();
                    if(data.online != null && data.online.size() > 0){
                        anchorGuards.addAll(data.online);
                    }
                    if(data.offline != null && data.offline.size() > 0){
                        // separator item between online and offline guards
                        AnchorGuard sp = new AnchorGuard();
                        sp.itemType = 2;
                        anchorGuards.add(sp);
                        anchorGuards.addAll(data.offline);
                    }
                    angelAdapter.setGuards(anchorGuards);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }
        }.setShowErrorToast(true));
    }

}
