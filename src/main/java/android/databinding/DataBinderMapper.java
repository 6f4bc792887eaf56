package android.databinding;

import com.tortavio.live.BR;

/**
 * Maps each data-binding layout of the app to its binding class. DataBindingUtil creates one
 * instance and asks it for the binding of an inflated layout id, or for the layout id of a root
 * tag ("layout/<name>_0"). Holds the 20 binding layouts of com.tortavio.live.databinding.
 */
class DataBinderMapper  {
    final static int TARGET_MIN_SDK = 21;
    public DataBinderMapper() {
    }
    public android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch(layoutId) {
                case com.tortavio.live.R.layout.activity_anchor_change_cover:
                    return com.tortavio.live.databinding.ActivityAnchorChangeCoverBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_activity_weex_layout:
                    return com.tortavio.live.databinding.ElActivityWeexLayoutBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_audio_live_room_anchor_item:
                    return com.tortavio.live.databinding.ElAudioLiveRoomAnchorItemBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_dialog_interrupt_pk:
                    return com.tortavio.live.databinding.ElDialogInterruptPkBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_dialog_interrupt_pk_confirm:
                    return com.tortavio.live.databinding.ElDialogInterruptPkConfirmBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_item_pk_friend:
                    return com.tortavio.live.databinding.ElItemPkFriendBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_live_angel_noble_view:
                    return com.tortavio.live.databinding.ElLiveAngelNobleViewBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_live_dialog_gift_main_layout_new:
                    return com.tortavio.live.databinding.ElLiveDialogGiftMainLayoutNewBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_live_fragment_prepare:
                    return com.tortavio.live.databinding.ElLiveFragmentPrepareBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_live_room_noble_item:
                    return com.tortavio.live.databinding.ElLiveRoomNobleItemBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_live_room_offline_angel_item:
                    return com.tortavio.live.databinding.ElLiveRoomOfflineAngelItemBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_live_room_online_angel_item:
                    return com.tortavio.live.databinding.ElLiveRoomOnlineAngelItemBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_noble_pop_layout:
                    return com.tortavio.live.databinding.ElNoblePopLayoutBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_pk_mode_dialog:
                    return com.tortavio.live.databinding.ElPkModeDialogBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_pk_mode_friend_dialog:
                    return com.tortavio.live.databinding.ElPkModeFriendDialogBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_pk_mode_match_dialog:
                    return com.tortavio.live.databinding.ElPkModeMatchDialogBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_pop_audio_live_anchor_operate:
                    return com.tortavio.live.databinding.ElPopAudioLiveAnchorOperateBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_pop_red_packet_layout:
                    return com.tortavio.live.databinding.ElPopRedPacketLayoutBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_view_live_pk_layout:
                    return com.tortavio.live.databinding.ElViewLivePkLayoutBinding.bind(view, bindingComponent);
                case com.tortavio.live.R.layout.el_view_pk_progress_layout:
                    return com.tortavio.live.databinding.ElViewPkProgressLayoutBinding.bind(view, bindingComponent);
        }
        return null;
    }
    android.databinding.ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // No binding layout has a merge root, so none is bound from several views.
        switch(layoutId) {
        }
        return null;
    }
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        final int code = tag.hashCode();
        switch(code) {
            case -944147144: {
                if(tag.equals("layout/activity_anchor_change_cover_0")) {
                    return com.tortavio.live.R.layout.activity_anchor_change_cover;
                }
                break;
            }
            case 893151644: {
                if(tag.equals("layout/el_activity_weex_layout_0")) {
                    return com.tortavio.live.R.layout.el_activity_weex_layout;
                }
                break;
            }
            case 1967760353: {
                if(tag.equals("layout/el_audio_live_room_anchor_item_0")) {
                    return com.tortavio.live.R.layout.el_audio_live_room_anchor_item;
                }
                break;
            }
            case 1740980428: {
                if(tag.equals("layout/el_dialog_interrupt_pk_0")) {
                    return com.tortavio.live.R.layout.el_dialog_interrupt_pk;
                }
                break;
            }
            case 407578381: {
                if(tag.equals("layout/el_dialog_interrupt_pk_confirm_0")) {
                    return com.tortavio.live.R.layout.el_dialog_interrupt_pk_confirm;
                }
                break;
            }
            case -1896489062: {
                if(tag.equals("layout/el_item_pk_friend_0")) {
                    return com.tortavio.live.R.layout.el_item_pk_friend;
                }
                break;
            }
            case -433766119: {
                if(tag.equals("layout/el_live_angel_noble_view_0")) {
                    return com.tortavio.live.R.layout.el_live_angel_noble_view;
                }
                break;
            }
            case 389750698: {
                if(tag.equals("layout/el_live_dialog_gift_main_layout_new_0")) {
                    return com.tortavio.live.R.layout.el_live_dialog_gift_main_layout_new;
                }
                break;
            }
            case -1195697047: {
                if(tag.equals("layout/el_live_fragment_prepare_0")) {
                    return com.tortavio.live.R.layout.el_live_fragment_prepare;
                }
                break;
            }
            case 1690980909: {
                if(tag.equals("layout/el_live_room_noble_item_0")) {
                    return com.tortavio.live.R.layout.el_live_room_noble_item;
                }
                break;
            }
            case 1610244386: {
                if(tag.equals("layout/el_live_room_offline_angel_item_0")) {
                    return com.tortavio.live.R.layout.el_live_room_offline_angel_item;
                }
                break;
            }
            case -1301439062: {
                if(tag.equals("layout/el_live_room_online_angel_item_0")) {
                    return com.tortavio.live.R.layout.el_live_room_online_angel_item;
                }
                break;
            }
            case -663336927: {
                if(tag.equals("layout/el_noble_pop_layout_0")) {
                    return com.tortavio.live.R.layout.el_noble_pop_layout;
                }
                break;
            }
            case 1402255620: {
                if(tag.equals("layout/el_pk_mode_dialog_0")) {
                    return com.tortavio.live.R.layout.el_pk_mode_dialog;
                }
                break;
            }
            case 2142493455: {
                if(tag.equals("layout/el_pk_mode_friend_dialog_0")) {
                    return com.tortavio.live.R.layout.el_pk_mode_friend_dialog;
                }
                break;
            }
            case -2046342658: {
                if(tag.equals("layout/el_pk_mode_match_dialog_0")) {
                    return com.tortavio.live.R.layout.el_pk_mode_match_dialog;
                }
                break;
            }
            case -159253772: {
                if(tag.equals("layout/el_pop_audio_live_anchor_operate_0")) {
                    return com.tortavio.live.R.layout.el_pop_audio_live_anchor_operate;
                }
                break;
            }
            case -2055875069: {
                if(tag.equals("layout/el_pop_red_packet_layout_0")) {
                    return com.tortavio.live.R.layout.el_pop_red_packet_layout;
                }
                break;
            }
            case 1192834899: {
                if(tag.equals("layout/el_view_live_pk_layout_0")) {
                    return com.tortavio.live.R.layout.el_view_live_pk_layout;
                }
                break;
            }
            case -1765523088: {
                if(tag.equals("layout/el_view_pk_progress_layout_0")) {
                    return com.tortavio.live.R.layout.el_view_pk_progress_layout;
                }
                break;
            }
        }
        return 0;
    }
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all"
            ,"anchorhead"
            ,"angelLevelRes"
            ,"clickBuyNobleListener"
            ,"clickListener"
            ,"clickNobleShopListener"
            ,"confirmText"
            ,"headerPhoto"
            ,"hosthead"
            ,"info"
            ,"isEmpty"
            ,"isMute"
            ,"listener"
            ,"mcUser"
            ,"muteButtonText"
            ,"myHeaderImg"
            ,"onClickListener"
            ,"otherHeaderImg"
            ,"otherNickname"
            ,"redPacketOwnerHead"
            ,"user"
            ,"userInfo"
            ,"userLevel"};
    }
}
