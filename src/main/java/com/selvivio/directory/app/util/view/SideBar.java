/*
 * A strip of letters that indexes a ListView. addLayoutView adds one TextView per letter, and
 * touches map the finger's y position to a letter whose section position the list jumps to. Before
 * touches arrive, the letters array and the list must be set. setListView also takes the list's
 * adapter as the SectionIndexer. addLayoutView needs the context given through setContext. The
 * sections map is only stored and returned here.
 */
package com.selvivio.directory.app.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selvivio.directory.R;

import java.util.LinkedHashMap;

public class SideBar extends LinearLayout {

    private int m_nItemHeight;
    private char[] lettersArray;
    private ListView list = null;
    LinkedHashMap<String, Integer> sections = new LinkedHashMap<String, Integer>();

    private SectionIndexer sectionIndexter = null;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The context used by addLayoutView; it is separate from getContext() and stays null until
     * setContext is called.
     */
    private Context context = null;

    public SectionIndexer getSectionIndexter() {
        return sectionIndexter;
    }

    public void setSectionIndexter(SectionIndexer sectionIndexter) {
        this.sectionIndexter = sectionIndexter;
    }

    public void setContext(Context context) {
        this.context = context;
    }



    public SideBar(Context context, char[] lettersArray) {
        super(context);
        this.lettersArray = lettersArray;
    }

    public void setLettersArray(char[] lettersArray) {
        this.lettersArray = lettersArray;
        // onTouchEvent overwrites m_nItemHeight with the view height on every touch, so the value
        // set here is not the one the touch math uses.
        m_nItemHeight = this.lettersArray.length;
    }

    public void setListView(ListView _list) {
        list = _list;
        // The adapter must implement SectionIndexer or this cast throws ClassCastException;
        // setting a list also replaces any indexer set earlier.
        sectionIndexter = (SectionIndexer) _list.getAdapter();
    }

    public LinkedHashMap<String, Integer> getSections() {
        return sections;
    }

    public void setSections(LinkedHashMap<String, Integer> sections) {
        this.sections = sections;
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Row height is the view height divided by the letter count using integer division; for
        // example, 520 px and 26 letters gives 20 px rows, so y = 75 selects index 3.
        m_nItemHeight = getHeight();
        System.out.println(" getHeight()" + getHeight());
        final int i = (int) event.getY();
        final int idy = i / (m_nItemHeight / lettersArray.length);

        int idx = idy;

        // Clamping keeps touches above the first row or below the last inside the array; for
        // example, y = -30 gives -1, which becomes index 0.
        if (idx >= lettersArray.length) {
            idx = lettersArray.length - 1;
        } else if (idx < 0) {
            idx = 0;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The indexer receives the letter's char value as the section argument; a result of -1
            // leaves the list where it is.
            int position = sectionIndexter
                    .getPositionForSection(lettersArray[idx]);
            if (position == -1) {
                return true;
            }
            list.setSelection(position);

        }
        // Returns true for every action so the sidebar keeps receiving the rest of the gesture.
        return true;
    }

    public void addLayoutView() {
        for (int i = 0; i < lettersArray.length; i++) {

            TextView tmpTV = new TextView(context);
            tmpTV.setText(String.valueOf(lettersArray[i]));
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(12);
            tmpTV.setTextColor(context.getResources().getColor(
                    R.color.side_bar_text));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f);
            params.setMargins(0, 0, 0, 0);
            tmpTV.setLayoutParams(params);

            this.addView(tmpTV);
        }
    }
}
