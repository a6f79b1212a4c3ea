/*
 * Builds a full-screen, untitled popup from public fields set before it is shown: an optional body
 * text, up to two buttons and an optional single-choice list. onCreateDialog shows or hides each
 * part of the layout by whether its field is set, and always hides the header image, both edit
 * boxes and the third button. Clicks go to the caller's DialogInterface listeners with the dialog
 * and BUTTON_POSITIVE, BUTTON_NEGATIVE or the clicked row position. None of these handlers closes
 * the dialog by itself, so a listener such as DismissClickListener must do that.
 */
package my.gov.norlenix.jkr.lib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import my.com.sains.jkrscompetencyworkshop2021.R;

public class PopupDialogFragment extends DialogFragment {
    public Dialog dialog;
    public TextView bodyView;
    public Button positiveButton;
    public Button negativeButton;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public String message;
    public String positiveText;
    public String negativeText;
    public boolean radioStyle;
    /**
     * Index of the row to check. As an int field it starts at 0, so row 0 is checked unless the
     * caller sets -1 or lower.
     */
    public int checkedItem;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemListener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissal and the dismiss-message reset are in separate try blocks, so a null dialog
        // does not stop the second step.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        try {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        } catch (Exception e2) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retained so the caller's fields and listeners survive a rotation and the dialog is
        // rebuilt from them.
        setRetainInstance(true);
        dialog = new Dialog(getActivity());
        // Remove title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.lib_popup_dialog_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close it, but Back still can, since the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);

        ImageView headerView = (ImageView) dialog.findViewById(R.id.imgPopupDialogHeader);
        headerView.setVisibility(View.GONE);

        if (message != null) {
            dialog.findViewById(R.id.scvPopupDialogBody).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.txtPopupDialogBody).setVisibility(View.VISIBLE);
            bodyView = (TextView) dialog.findViewById(R.id.txtPopupDialogBody);
            if (message != null) {
                bodyView.setText(message);
            } else {
                bodyView.setText(0);
            }
        } else {
            dialog.findViewById(R.id.txtPopupDialogBody).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.edtPopupDialogBody).setVisibility(View.GONE);
        dialog.findViewById(R.id.edtMultiPopupDialogBody).setVisibility(View.GONE);
        // The footer is shown once either button has text. Each button's listener is wired only
        // when both its text and listener are set, so a button with text but no listener does
        // nothing when tapped.
        if (positiveText != null) {
            dialog.findViewById(R.id.popupDialogFooterContainer).setVisibility(View.VISIBLE);
            positiveButton = (Button) dialog.findViewById(R.id.btnPopupDialog1);
            positiveButton.setText(positiveText);
            if (positiveListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The listener receives the Dialog itself, so calling dismiss on it closes
                        // the window.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        } else {
            dialog.findViewById(R.id.btnPopupDialog1).setVisibility(View.GONE);
        }
        if (negativeText != null) {
            dialog.findViewById(R.id.popupDialogFooterContainer).setVisibility(View.VISIBLE);
            negativeButton = (Button) dialog.findViewById(R.id.btnPopupDialog2);
            negativeButton.setText(negativeText);
            if (negativeListener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
        } else {
            dialog.findViewById(R.id.btnPopupDialog2).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.btnPopupDialog3).setVisibility(View.GONE);
        if (items != null) {
            ListView listView = (ListView) dialog.findViewById(R.id.lvPopupDialogBody);
            listView.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter;
            // radioStyle only picks the row layout. Both styles use single-choice mode, so at most
            // one row is checked.
            if (radioStyle) {
                adapter = new ArrayAdapter<>(getActivity(), R.layout.lib_adapter_choice_radio_row, R.id.textView1, items);
            } else {
                adapter = new ArrayAdapter<>(getActivity(), R.layout.lib_adapter_choice_row, R.id.textView1, items);
            }
            adapter.setNotifyOnChange(true);
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(false);
            listView.setFadingEdgeLength(4);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Example: checkedItem 2 checks the third row and scrolls it into view, while -1
            // leaves every row unchecked.
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelected(true);
                listView.smoothScrollToPosition(checkedItem);
            }
            if (itemListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // which is the row position, e.g. 0 for the first item, not a BUTTON_
                        // constant.
                        itemListener.onClick(dialog, position);
                    }
                });
            }
        }
        dialog.show();
        return dialog;
    }
}
