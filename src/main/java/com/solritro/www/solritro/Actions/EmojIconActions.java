/*
 * Builds an emoji grid inside a PopupWindow in the constructor, but the button only uses it after
 * ShowEmojIcon is called, so that call must come first. Tapping a cell replaces the field's
 * current selection with that emoji. Opening the panel first hides the soft keyboard and tints the
 * button, and the dismiss listener clears the tint. A global layout listener on the root view
 * compares the visible frame with the screen height, and keyboardOpen holds the last state seen,
 * so the KeyboardListener is called only when the state flips.
 */
package com.solritro.www.solritro.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solritro.www.solritro.EmojiHelper.EmojiconEditText;

/**
 * The emoji button of a text field: it opens a panel of emoji in place of the keyboard, and a
 * tapped emoji is typed into the field. It also tells a KeyboardListener when the soft keyboard
 * opens or closes.
 */
public class EmojIconActions {
    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private final int iconPressedColor;
    private final PopupWindow popup;
    private KeyboardListener keyboardListener;
    /**
     * Last keyboard state seen; it starts false, so a first layout with the keyboard closed
     * reports nothing.
     */
    private boolean keyboardOpen;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        // Default colors, passed on as strings for Color.parseColor to read.
        this(context, rootView, editText, emojiButton, "#495C66", "#DCE1E2", "#E6EBEF");
    }

    public EmojIconActions(Context context, View rootView, final EmojiconEditText editText, ImageView emojiButton,
                           String iconPressedColor, String tabsColor, String backgroundColor) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
        // Parsed once here, so a color string that Color.parseColor rejects makes the constructor
        // fail rather than the first tap.
        this.iconPressedColor = Color.parseColor(iconPressedColor);

        // The Emoticons block of Unicode, U+1F600 to U+1F64F.
        String[] emoji = new String[80];
        for (int i = 0; i < emoji.length; i++) {
            // Every code point in this range is above U+FFFF, so Character.toChars returns a
            // surrogate pair and each cell's string has two chars.
            emoji[i] = new String(Character.toChars(0x1F600 + i));
        }
        GridView grid = new GridView(context);
        // The 80 emoji over 8 columns make 10 rows inside the fixed-height panel.
        grid.setNumColumns(8);
        grid.setBackgroundColor(Color.parseColor(backgroundColor));
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emoji));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both ends are -1 when the field has no selection, so they are clamped to 0 and
                // the emoji then goes at the start.
                int start = Math.max(editText.getSelectionStart(), 0), end = Math.max(editText.getSelectionEnd(), 0);
                // The ends are ordered because a selection dragged backwards has start after end;
                // when start equals end the replace inserts at the cursor.
                editText.getText().replace(Math.min(start, end), Math.max(start, end), (String) parent.getItemAtPosition(position));
            }
        });
        // The width fills the parent and the height is 250dp in pixels: at density 2.0 that is 500
        // px.
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, (int) (250 * context.getResources().getDisplayMetrics().density));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether or not the button caused it, so the tint set on
                // opening is removed each time.
                EmojIconActions.this.emojiButton.clearColorFilter();
            }
        });
    }

    /** Makes the emoji button open and close the panel, and starts watching the keyboard. */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                } else {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    emojiButton.setColorFilter(iconPressedColor);
                    popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        // Runs after each layout pass of the window, which includes the resize when the keyboard
        // appears or leaves.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard is open when it covers more than a quarter of the screen.
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screen = rootView.getRootView().getHeight();
                // Example: a 1920 px screen with the visible bottom at 1100 leaves 820 px covered,
                // more than 480, so the keyboard counts as open.
                boolean open = screen - visible.bottom > screen / 4;
                if (open != keyboardOpen) {
                    keyboardOpen = open;
                    // The state is tracked even with no listener set, so a listener set later
                    // hears only the next change.
                    if (keyboardListener != null) {
                        if (open) {
                            keyboardListener.onKeyboardOpen();
                        } else {
                            keyboardListener.onKeyboardClose();
                        }
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }
}
