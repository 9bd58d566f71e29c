/*
 * Binds one settings row that shows either the signed-in user with a log-out button or a single
 * group with a join or go-to button and an optional coin reward. setIdGroup resets the row and
 * starts an asynchronous load, and the load's callback fills in the name, the photo and the button
 * label. buttonClick chooses its action from the groupId and group fields that these loads set. A
 * null groupId means the user row. A non-null groupId with a null group means the group request
 * has not completed, so clicks are ignored. After a successful join the row re-binds itself, which
 * switches it to the go-to state.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.SettingsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.api.VKError;

import java.text.DecimalFormat;

public class CardSettings extends CardWithPhoto {

    private static final String LOG_TAG = CardSettings.class.getSimpleName();

    private TextView button;
    private TextView name;
    private TextView coins;
    private LinearLayout coinsLayout;
    private ImageView imageMoney;

    /**
     * Receives processProblemInternet when a load fails, so it must be set before setIdGroup
     * starts a request that can fail.
     */
    private SettingsAdapter settingsAdapter;
    private int position;

    /**
     * Set only by a completed group request and cleared on every setIdGroup, so it can be null
     * while groupId is set.
     */
    private Group group;
    /**
     * Null selects the current-user row with log out; otherwise it holds the id of the group to
     * show.
     */
    private Long groupId;

    public CardSettings(View itemView) {
        super(itemView);

        button = (TextView) itemView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
        name = (TextView) itemView.findViewById(R.id.name);
        coins = (TextView) itemView.findViewById(R.id.count_coins);
        coinsLayout = (LinearLayout) itemView.findViewById(R.id.coins_layout);
        imageMoney = (ImageView) itemView.findViewById(R.id.image_money);

        // The circular placeholder is shown from construction until a downloaded photo replaces
        // it.
        Bitmap bitmapPlaceholder = BitmapFactory.decodeResource(photo.getContext().getResources(),
                R.drawable.placeholder_circle);
        photo.setImageBitmap(Common.createCircleBitmap(bitmapPlaceholder));
        Common.setImageMoneyInImageView(imageMoney);
    }

    /**
     * Checks run in this order: no group id means log out, a pending group load means do nothing,
     * a member opens the group link, and anyone else sends a join request.
     */
    void buttonClick() {
        if (groupId == null) {
            VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.LOG_OUT.setObjects(
                    null, false));
        } else if (group == null) {
            return;
        } else if (group.isMember()) {
            // The link is the base club string resource followed by the decimal group id.
            String link = photo.getContext().getString(R.string.vk_link_club_base) +
                    Long.toString(group.getId());
            VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(
                    link, false));
        } else {
            // Copied to a final local so the callback keeps the group that was joined even if the
            // field is cleared or replaced before the response arrives.
            final Group joinGroup = group;
            VkRequestHelper.getInstance().joinInGroup(joinGroup.getId(),
                    new CallbackVkResponse<Integer>() {
                        @Override
                        public void onComplete(Integer callbackObject) {
                            Log.d(LOG_TAG, "Вступили в группу");
                            String message = photo.getContext().getString(R.string.join_in_group_success);

                            VkSocialManager.getInstance().
                                    sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION
                                            .setObjects(Pair.create(true, message), false));
                            // Reports the joined group id to the statistic manager before asking
                            // the groups list to reload.
                            VkSocialManager.getInstance().getVkStatisticManager().
                                    setBonusJoinInGroup(joinGroup.getId());
                            VkSocialManager.getInstance().sendFragmentEventPublish(
                                    FragmentEvents.RELOAD_GROUPS.setObjects(null, false));
                            // Re-binds with the current groupId, which reloads the group; since
                            // the user is now a member, the row shows the go-to label.
                            setIdGroup(groupId);
                        }

                        @Override
                        public void onError(VKError error) {
                            Log.e(LOG_TAG, "Не удалось вступить в группу");
                            String message = photo.getContext().getString(R.string.join_in_group_fail);

                            VkSocialManager.getInstance().
                                    sendFragmentEventPublish(FragmentEvents.SHOW_NOTIFICATION
                                            .setObjects(Pair.create(false, message), false));
                        }
                    });
        }
    }

    public void setSettingsAdapter(SettingsAdapter settingsAdapter) {
        this.settingsAdapter = settingsAdapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Hides the coin layout and resets the button before the load, so a recycled card does not
     * show the previous row's reward or state while the request runs. Clearing group makes clicks
     * wait for the new data.
     */
    public void setIdGroup(Long idGroup) {
        coinsLayout.setVisibility(View.INVISIBLE);
        button.setBackgroundResource(idGroup == null ?
                R.drawable.vk_red_button_background : R.drawable.vk_button_background);
        button.setText(idGroup == null ? R.string.log_out : R.string.join);
        groupId = idGroup;
        group = null;
        if (idGroup == null) {
            loadCurrentUser();
        } else {
            loadGroupInfo();
        }
    }

    private void loadCurrentUser() {
        VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
            @Override
            public void onComplete(User callbackObject) {
                // First and last name joined by one space.
                name.setText(callbackObject.getFirstName() + " " + callbackObject.getLastName());
                // The download is sized by the photo view's current height, which is 0 if the view
                // has not been laid out yet.
                DownloadHelper.downloadCircleImageIntoView(callbackObject.
                        getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "Fail load info about current user");
                settingsAdapter.processProblemInternet();
            }
        });
    }

    /**
     * Requests a one-element id array and reads the first result, so the callback expects at least
     * one group back.
     */
    private void loadGroupInfo() {
        VkRequestHelper.getInstance().getGroups(new Long[]{groupId},
                new CallbackVkResponse<Group[]>() {
                    @Override
                    public void onComplete(Group[] callbackObject) {
                        group = callbackObject[0];
                        name.setText(group.getName());
                        if (group.isMember()) {
                            button.setText(R.string.go_to);
                            // A group the user already belongs to is reported to the statistic
                            // manager on every bind.
                            VkSocialManager.getInstance().getVkStatisticManager().
                                    setBonusJoinInGroup(group.getId());
                        } else {
                            button.setText(R.string.join);
                            // The reward is shown only to a non-member for whom the statistic
                            // manager has no join recorded. For example, a value of 2.5 from the
                            // base input is formatted with the manager's shared DecimalFormat, and
                            // then the coin layout is made visible.
                            if (!VkSocialManager.getInstance().getVkStatisticManager().isJoinedGroup(group.getId())) {
                                double countCoins = VkSocialManager.getInstance().
                                        getVkBaseInput().getMoneyForJoinInGameGroup();
                                DecimalFormat format = VkSocialManager.getInstance().getDecimalFormatTwoScale();
                                coins.setText(format.format(countCoins));
                                coinsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        DownloadHelper.downloadCircleImageIntoView(group.
                                getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
                    }

                    @Override
                    public void onError(VKError error) {
                        Log.e(LOG_TAG, "fail load info about group");
                        settingsAdapter.processProblemInternet();
                    }
                });
    }

}
