/*
 * Drives one card of an invite list whose role is chosen by Type: invite a friend, share on the
 * wall, join the game's group, or show plain info. setType clears the previous role and sets
 * layout, labels and coin reward for the new one; for GROUP_GAME it also starts an asynchronous
 * group lookup. setUser then fills in a USER card. The single button dispatches on type to a
 * VkRequestHelper request. Results are announced through SHOW_NOTIFICATION events and bonuses are
 * recorded in the statistic manager; a successful invite also removes the card from the adapter.
 * The fields type, group and user are the state shared between binding, callbacks and clicks.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.InviteAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.api.VKError;

import java.text.DecimalFormat;

public class CardInviteFriend extends CardWithPhoto {

    private static final String LOG_TAG = CardInviteFriend.class.getSimpleName();
    private TextView button;
    private TextView name;
    private TextView countCoins;
    private LinearLayout coins;
    private RelativeLayout cardLayout;
    private TextView infoText;
    private ImageView imageMoney;
    /**
     * The current role. Callbacks re-check it because the holder may be rebound to another role
     * before a reply arrives.
     */
    private Type type;
    /**
     * Set only by the GROUP_GAME lookup. It stays null until that lookup answers, and a click on
     * that card does nothing in the meantime.
     */
    private Group group;
    /**
     * The adapter index used to remove the card after an invite; a negative value skips the
     * removal.
     */
    private int position;
    private User user;

    /**
     * The two-decimal formatter from the manager, used for every coin amount shown.
     */
    private DecimalFormat format;

    private InviteAdapter inviteAdapter;

    public CardInviteFriend(View itemView){
        super(itemView);

        button = (TextView) itemView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        name = (TextView) itemView.findViewById(R.id.name);
        countCoins = (TextView) itemView.findViewById(R.id.count_coins);
        coins = (LinearLayout) itemView.findViewById(R.id.coins_layout);
        button.setText(R.string.invite);
        button.setBackgroundResource(R.drawable.vk_button_background);

        cardLayout = (RelativeLayout) itemView.findViewById(R.id.card_layout);
        infoText = (TextView) itemView.findViewById(R.id.info);

        imageMoney = (ImageView) itemView.findViewById(R.id.image_money);

        format = VkSocialManager.getInstance().getDecimalFormatTwoScale();

        Common.setImageMoneyInImageView(imageMoney);
    }

    public void setInviteAdapter(InviteAdapter inviteAdapter) {
        this.inviteAdapter = inviteAdapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * group and user are cleared first so a reused holder cannot act on data from its previous
     * role. Coins and info text start hidden, and each case turns on what it needs. For INFO only
     * the info text changes; name, button label and background keep their previous values.
     */
    public void setType(Type type){
        group = null;
        user = null;

        this.type = type;
        coins.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);

        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));

        switch (type){
            case SHARE:
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
                name.setText(photo.getContext().getString(R.string.share_on_well));
                button.setText(photo.getContext().getString(R.string.share));
                // The reward coins are shown only while the wall share has not yet been recorded.
                coins.setVisibility(VkSocialManager.getInstance().getVkStatisticManager().isSharedOnWall() ? View.GONE : View.VISIBLE);
                // The share icon replaces the placeholder circle set just above.
                photo.setImageResource(R.drawable.share);
                countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForShareOnWall()));
                break;
            case USER:
                // For USER, the name, coins and photo are left to setUser.
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.white));
                button.setText(photo.getContext().getString(R.string.invite));
                break;
            case GROUP_GAME:
                cardLayout.setBackgroundColor(photo.getContext().getResources().getColor(R.color.very_light_blue));
                button.setText(photo.getContext().getString(R.string.join));
                name.setText(photo.getContext().getString(R.string.new_friends_in_group_game));
                // The button reads join until the reply in loadGroupInfo sets the label from
                // actual membership.
                loadGroupInfo();
                break;
            case INFO:
                infoText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A null user is ignored. Clearing group keeps a USER card from acting on a group left over
     * from an earlier role.
     */
    public void setUser(User user){
        if (user != null){
            group = null;
            this.user = user;
            name.setText(user.getFirstName() + " " + user.getLastName());
            coins.setVisibility(View.VISIBLE);
            countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForInviteFriend()));
            DownloadHelper.downloadCircleImageIntoView(user.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
        }
    }

    public Type getType(){
        return type;
    }

    private void loadGroupInfo(){

        // Looks up the game group id from the base input, and drops the reply if the card's type
        // has changed in the meantime. For a member the join bonus is recorded and the coins are
        // hidden. For a non-member the coins show only if isJoinedGroup is false for that id. The
        // reward amount is written in both cases.
        VkRequestHelper.getInstance().getGroups(new Long[]{VkSocialManager.getInstance().getVkBaseInput().getIdGameGroup()}, new CallbackVkResponse<Group[]>() {
            @Override
            public void onComplete(Group[] groups) {
                if (type != Type.GROUP_GAME) return;
                group = groups[0];
                if (group.isMember()){
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                    button.setText(photo.getContext().getString(R.string.go_to));
                    coins.setVisibility(View.GONE);
                } else {
                    button.setText(photo.getContext().getString(R.string.join));
                    coins.setVisibility(VkSocialManager.getInstance().getVkStatisticManager().isJoinedGroup(group.getId()) ? View.GONE : View.VISIBLE);
                }
                countCoins.setText(format.format(VkSocialManager.getInstance().getVkBaseInput().getMoneyForJoinInGameGroup()));
                DownloadHelper.downloadCircleImageIntoView(group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(VKError error) {
            Log.e(LOG_TAG, "Fail load group game");
                // Errors are reported through inviteAdapter, so it has to be set before
                // setType(GROUP_GAME).
                inviteAdapter.processProblemInternet();
            }
        });
    }

    private void buttonClick(){

        // INFO has no case, so a click on an info card does nothing.
        switch (type){
            case GROUP_GAME:
                if (group != null)
                {
                    if (group.isMember()){

                        String url = photo.getContext().getString(R.string.vk_link_club_base) + Long.toString(group.getId());
                        VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(url, false));

                    } else {

                        // The group is captured at click time so the bonus goes to that group even
                        // if a rebind clears or replaces the field before the reply.
                        final Group joinGroup = group;
                        VkRequestHelper.getInstance().joinInGroup(group.getId(), new CallbackVkResponse<Integer>() {
                            @Override
                            public void onComplete(Integer groupId) {

                                Log.d(LOG_TAG, "Вступили в группу в группу");
                                coins.setVisibility(View.GONE);
                                button.setText(photo.getContext().getString(R.string.go_to));

                                String message = photo.getContext().getString(R.string.join_in_group_success);
                                // A notification carries a Pair of success flag and message text
                                // and is sent through the publish variant of the event sender.
                                VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, message), false));

                                VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(joinGroup.getId());
                                // RELOAD_GROUPS with no payload tells listeners to refresh group
                                // lists after the join.
                                VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.RELOAD_GROUPS.setObjects(null, false));
                            }

                            @Override
                            public void onError(VKError error) {

                                Log.e(LOG_TAG, "Не удалось вступить в группу");
                                String message = photo.getContext().getString(R.string.join_in_group_fail);
                                VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(false, message), false));
                            }
                        });

                    }
                }
                break;
            case USER:
                if (user != null){

                    // invitedUser keeps the user this request was made for, while the user field
                    // is read again in the callback and may differ after a rebind.
                    final User invitedUser = user;
                    VkRequestHelper.getInstance().inviteFriend(user.getId(), new CallbackVkResponse<Long>() {
                        @Override
                        public void onComplete(Long obj) {
                            Log.e(LOG_TAG, "success invite friend " + (user == null ? "" : " id " + user.getId()));

                            String message = name.getContext().getString(R.string.invite_success);
                            VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, message), false));
                            // The invite reward from the base input is added to the bonus on every
                            // successful invite.
                            VkSocialManager.getInstance().getVkStatisticManager().increaseBonus(VkSocialManager.getInstance().getVkBaseInput().getMoneyForInviteFriend());

                            // The card is removed only if it still shows the same user object and
                            // has a non-negative position and an adapter. This stops a rebound
                            // holder from removing another person's row.
                            if (position >= 0 && inviteAdapter != null && user == invitedUser)
                            {
                                inviteAdapter.removeCardByIndex(position);
                            }
                        }

                        @Override
                        public void onError(VKError error) {
                            Log.e(LOG_TAG, "fail invite friend " + (user == null ? "" : " id " + user.getId()));

                            String message = name.getContext().getString(R.string.invite_fail);
                            VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(false, message), false));
                        }
                    });

                }
                break;
            case SHARE:

                // The share text and the photo link both come from the base input.
                String message = VkSocialManager.getInstance().getVkBaseInput().getMessageShareOnWall();
                String photoLink = VkSocialManager.getInstance().getVkBaseInput().getShareLinkPhoto();

                VkRequestHelper.getInstance().shareOnWell(message, photoLink, new CallbackVkResponse<Long>() {
                    @Override
                    public void onComplete(Long obj) {
                        Log.d(LOG_TAG, "Share on well is success");
                        String message = name.getContext().getString(R.string.share_success);
                        VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(true, message), false));
                        // After the wall-share bonus is recorded, setType(SHARE) rebuilds the card
                        // so that isSharedOnWall now hides the coins. The rebuild is skipped if
                        // the card has since changed role.
                        VkSocialManager.getInstance().getVkStatisticManager().setBonusForShareOnWall();
                        if (type == Type.SHARE) setType(Type.SHARE);
                    }

                    @Override
                    public void onError(VKError error) {
                        Log.e(LOG_TAG, "Share on well is fail");
                        String message = name.getContext().getString(R.string.share_fail);
                        VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION.setObjects(Pair.create(false, message), false));
                    }
                });
                break;
        }
    }

    public enum Type
    {
        USER, SHARE, GROUP_GAME, INFO
    }
}
