/*
 * Shows one group, loaded by id, with a button that either joins the group or opens it. setGroupId
 * clears the card to placeholders, then asks VkRequestHelper for the group and fills in the name,
 * member count and button label when the reply arrives. The groupId field lets a late reply for an
 * earlier id be dropped. The button joins a group the user is not a member of and reloads the card
 * on success; for a member it sends an OPEN_LINK event with the group's link. Request errors are
 * reported through the adapter, so setGroupsAdapter is needed before setGroupId.
 */
package com.torromex.vksociallibrary.view.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torromex.vksociallibrary.Common;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.GroupsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.Group;
import com.torromex.vksociallibrary.model.helper.DownloadHelper;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.vk.sdk.api.VKError;

/**
 * Карточка с информацией о группе и кнопкой для вступления/перехода в группу
 */
public class CardGroup extends CardWithPhoto {

    private static final String LOG_TAG = CardGroup.class.getSimpleName();

    private TextView nameGroup;
    private TextView countUsers;
    private TextView buttonJoin;

    private long groupId;
    private GroupsAdapter groupsAdapter;
    private Group group;
    /**
     * The placeholder photo, the hidden count and the join label are what the card shows until a
     * group is loaded.
     */
    public CardGroup(View itemView) {
        super(itemView);

        nameGroup   = (TextView) itemView.findViewById(R.id.name_group);
        countUsers  = (TextView) itemView.findViewById(R.id.count_users);
        buttonJoin  = (TextView) itemView.findViewById(R.id.button_join);

        buttonJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });

        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder_circle);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));

        countUsers.setVisibility(View.GONE);
        buttonJoin.setText(R.string.join);
    }

    public void setGroupsAdapter(GroupsAdapter groupsAdapter)
    {
        this.groupsAdapter = groupsAdapter;
    }

    /**
     * Visible state is reset first so a reused holder does not show the old group while the new
     * one loads. Nulling group makes clicks do nothing until the reply arrives.
     */
    public void setGroupId(final Long id){

        groupId = id;
        group = null;
        nameGroup.setText("");
        Bitmap bitmap = BitmapFactory.decodeResource(photo.getContext().getResources(), R.drawable.placeholder_circle);
        photo.setImageBitmap(Common.createCircleBitmap(bitmap));
        countUsers.setVisibility(View.GONE);
        buttonJoin.setText(R.string.join);
        VkRequestHelper.getInstance().getGroups(new Long[]{id}, new CallbackVkResponse<Group[]>() {
            @Override
            public void onComplete(Group[] groups) {

                // The holder may have been rebound to another id while this request was pending;
                // comparing with the captured id discards that stale reply.
                if (groupId != id) {
                    return;
                }

                // Only the first element is read, because the request asks for exactly one id.
                group = groups[0];

                nameGroup.setText(group.getName());
                countUsers.setText(photo.getContext().getString(R.string.coun_users, group.getCountUsers()));
                // A count of zero keeps the member line hidden.
                countUsers.setVisibility(group.getCountUsers() > 0 ? View.VISIBLE : View.GONE);

                if (group.isMember()){
                    buttonJoin.setText(R.string.go_to);
                    // When the user is already a member, the join bonus for this group is recorded
                    // through the statistic manager.
                    VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(group.getId());
                } else {
                    buttonJoin.setText(R.string.join);
                }

                DownloadHelper.downloadCircleImageIntoView(group.getUrlPhoto(getPhotoImageViewHeightWidth()), photo);
            }

            @Override
            public void onError(VKError error) {
            Log.e(LOG_TAG, "Fail getGroup");
                groupsAdapter.processProblemInternet();
            }
        });
    }

    private void buttonClick(){

        if (group != null){

            if (group.isMember()){

                String url = photo.getContext().getString(R.string.vk_link_club_base) + Long.toString(group.getId());
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_LINK.setObjects(url, false));

            } else {

                // On success the bonus is recorded and setGroupId reloads the card, so the label
                // becomes go_to once the new reply reports membership.
                VkRequestHelper.getInstance().joinInGroup(groupId, new CallbackVkResponse<Integer>() {
                    @Override
                    public void onComplete(Integer result) {
                        VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(groupId);
                        setGroupId(groupId);
                    }

                    @Override
                    public void onError(VKError error) {

                        // Only API error codes 5 and 15 lead to a JOIN_GROUP_WITHOUT_LOG_IN event
                        // carrying the group id. A null error, a missing apiError or any other
                        // code is logged and passed to the adapter as a connection problem.
                        if (error == null || error.apiError == null || (error.apiError.errorCode != 5 && error.apiError.errorCode != 15))
                        {
                            Log.e(LOG_TAG, "Fail joinInGroup");
                            groupsAdapter.processProblemInternet();

                            return;
                        }

                        VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.JOIN_GROUP_WITHOUT_LOG_IN.setObjects(groupId, false));
                    }
                });
            }
        }
    }
}
