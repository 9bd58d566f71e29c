/*
 * Base fragment that shows a single dialog when an internet problem is reported.
 * processProblemInternet finishes the activity if the fragment has no context; otherwise it shows
 * a dialog whose reload button and cancel both call reload, and whose exit button sends
 * CLOSE_VK_BASE. Subclasses change the retry by overriding reload, which does nothing here.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;

/**
 * Класс для общения все фрагментов с показом диалокового окна о проблеме с интернетом
 */
public class FragmentWithDialogInternet extends Fragment {

    private AlertDialog dialog;

    /**
     * Final, so subclasses change only what a retry does, through reload.
     */
    public final void processProblemInternet() {
        // With no context, no dialog can be built, so the activity is finished instead when there
        // is one.
        if (getContext() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if(dialog == null || !dialog.isShowing()){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder
                    .setTitle(R.string.problem_internet)
                    .setPositiveButton(R.string.reload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reload();
                        }
                    })
                    .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VkSocialManager.getInstance()
                                    .sendFragmentEvent(FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            reload();
                        }
                    });
            this.dialog = dialogBuilder.create();
            this.dialog.show();
        }
    }

    /**
     * Default retry does nothing; subclasses override it to refresh their own data.
     */
    public void reload() {

    }
}
