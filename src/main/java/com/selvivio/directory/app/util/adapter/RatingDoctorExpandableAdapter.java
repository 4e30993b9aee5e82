/*
 * Shows rating reasons as an expandable list. Each group row draws the reason title, its image
 * loaded through Picasso, and an arrow whose side flips for the "ar" language. Each group has one
 * child row: a grid of checkbox sub-reasons or, for the group whose id equals other, a shared
 * free-text box. getGroupView creates the per-position list in selectedItem that the checkbox
 * listeners add to and remove from, so a group must be drawn before its children.
 * getSelectedItemsAsJSON and getFeedBack read the collected answers back out.
 */
package com.selvivio.directory.app.util.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.selvivio.directory.app.R;
import com.selvivio.directory.app.model.rating.RatingDoctorReasons;
import com.selvivio.directory.app.model.rating.SubReason;
import com.selvivio.directory.app.util.AppInit;
import com.selvivio.directory.app.util.view.AlttibiTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RatingDoctorExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Set only by getFeedbackUI and reset by clearAll; getFeedBack reads it.
     */
    private EditText etFeedBack;
    /**
     * Hands an image loaded inside the Picasso callback to the arrow-drawing block in
     * getGroupView; nulled at the end of each group draw.
     */
    private Drawable img;
    private final Context context;
    /**
     * The same list object the caller passed in; updateList and clearAll change it in place, so
     * the caller's list changes too.
     */
    private final List<RatingDoctorReasons> reasonsList;
    /**
     * Rebuilt on every group draw, but stored in selectedItem only for a position that has no
     * entry yet.
     */
    ArrayList<String> selectedChild;
    /**
     * Maps a group position to the ids of checked sub-reasons in that group. Keys are positions,
     * not reason ids, and only clearAll empties the map; updateList leaves it as is.
     */
    HashMap<Integer, ArrayList<String>> selectedItem = new HashMap<>();
    /**
     * Built on first use and returned for every feedback child, so text typed in it survives
     * collapsing and redrawing.
     */
    FrameLayout otherLayout;
    /**
     * Cached in the row's tag so a recycled child view skips the findViewById lookup.
     */
    static class ChildHolder {
        GridView gvSubReasons;
    }
    /**
     * Group id that marks the free-text group; getChildType compares each group's id with it.
     */
    private String other;

    public RatingDoctorExpandableAdapter(Context context, List<RatingDoctorReasons> listOfReasons, String other) {
        this.context = context;
        this.reasonsList = listOfReasons;
        this.other=other;
    }
    @Override
    public int getGroupCount() {
        return this.reasonsList.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
            // Each group has one child row, which holds either the whole sub-reason grid or the
            // feedback box.
            return  1;
    }
    @Override
    public Object getGroup(int groupPosition) {
        return reasonsList.get(groupPosition);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Since getChildrenCount is 1, childPosition is 0 here, and this returns the group's first
        // sub-reason.
        return reasonsList.get(groupPosition).getSubReasonsList().get(childPosition);
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0; hasStableIds returns false, so the list does not
        // track rows by these ids.
        return 0;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (View) LayoutInflater.from(context).inflate(R.layout.rating_doctor_group_item, parent, false);
        }
        // A group drawn for the first time gets an empty list. Later draws find the key present
        // and keep the earlier list, so an id checked under group 2 stays recorded when group 2 is
        // redrawn.
        selectedChild = new ArrayList<>();
        if(!selectedItem.containsKey(groupPosition)) {
            selectedItem.put(groupPosition, selectedChild);
        }
        RatingDoctorReasons reason =reasonsList.get(groupPosition);
        final TextView tvReason = convertView.findViewById(R.id.tvReason);
        tvReason.setText(reason.getReasonTitle());
        // Any exception raised while starting the image load is discarded, and the row is drawn
        // with only its arrow.
        try{
            // Picasso calls onBitmapLoaded inside into() on a memory-cache hit, which sets img
            // before the arrow block below. Otherwise it is called later and uses the current
            // arrow.
            Picasso.with(context).load(reason.getReasonImagePath()).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // For "ar" the arrow goes on the left and the image on the right; otherwise
                    // the image is left and the arrow right, as in the block below.
                    img = getDrawableFromBitmap(context,bitmap);
                    // isExpanded is the value from when this row was drawn, captured by the
                    // anonymous class.
                    int arrow = isExpanded ? R.drawable.arrow_left : R.drawable.arrow_down;
                    if (AppInit.getLanguageShared(context).equals("ar")) {
                        tvReason.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(arrow), null, img, null);
                    } else {
                        tvReason.setCompoundDrawablesWithIntrinsicBounds(img, null, context.getResources().getDrawable(arrow), null);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }catch (Exception e){}

        // Draws the arrow now: arrow_left when expanded, arrow_down when collapsed. img is the
        // loaded image only if the callback already ran inside into(). Otherwise it is null,
        // leaving the image slot empty until the callback redraws it.
        if(isExpanded) {
            if (AppInit.getLanguageShared(context).equals("ar")) {
                tvReason.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.arrow_left), null, img, null);
            } else {
                tvReason.setCompoundDrawablesWithIntrinsicBounds(img, null, context.getResources().getDrawable(R.drawable.arrow_left), null);
            }
        }else{
            if (AppInit.getLanguageShared(context).equals("ar")) {
                tvReason.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.arrow_down), null, img, null);
            } else {
                tvReason.setCompoundDrawablesWithIntrinsicBounds(img, null, context.getResources().getDrawable(R.drawable.arrow_down), null);
            }
        }
        // Cleared so the next group's arrow block does not start with this group's image.
        img=null;
        return convertView;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Type 0 is a sub-reason grid and type 1 is the feedback box, as chosen by getChildType.
        if(getChildType(groupPosition,childPosition) == 0) {
            ChildHolder childHolder;
            if (convertView == null) {
                convertView = (View) LayoutInflater.from(context).inflate(R.layout.rating_doctor_child_item, parent, false);
                childHolder = new ChildHolder();
                childHolder.gvSubReasons = (GridView) convertView.findViewById(R.id.gvSubReasons);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            // The cast needs getSubReasonsList to return an ArrayList instance, or it throws
            // ClassCastException.
            ArrayList<SubReason> subReasonList = (ArrayList<SubReason>) reasonsList.get(groupPosition).getSubReasonsList();
            // A new grid adapter is built on every child bind. It copies the sub-reasons into
            // itemsList and inflates rating_sub_reason_grid_item for each cell, which customizeRow
            // then fills.
            SelviVioAdapter adapter = new SelviVioAdapter<SubReason>(context, R.layout.rating_doctor_child_item, R.layout.rating_sub_reason_grid_item, subReasonList) {
                @Override
                public void customizeRow(View rowView, int position) {
                    CheckBox chkSubReason = (CheckBox) rowView.findViewById(R.id.chkSubReason);
                    chkSubReason.setText(itemsList.get(position).getReasonText());
                    final String reasonId = itemsList.get(position).getReasonId();

                    AlttibiTextView.overrideFonts(context,chkSubReason);
                    // Restores the check mark from selectedItem so a recycled or rebuilt cell
                    // shows the saved choice.
                    chkSubReason.setChecked(isChecked(groupPosition, reasonId));

                    chkSubReason.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if(isChecked){
                                // Relies on getGroupView having put a list for groupPosition; ids
                                // are added on check and removed by value on uncheck.
                                selectedItem.get(groupPosition).add(reasonId);
                            }else{
                                selectedItem.get(groupPosition).remove(reasonId);
                            }
                        }
                    });
                }
            };
            childHolder.gvSubReasons.setAdapter(adapter);
        }else{
            // The convertView is ignored and the one shared feedback view is returned, so every
            // group matching other shows the same EditText.
            if(otherLayout == null) {
                otherLayout = getFeedbackUI();
            }
            convertView = otherLayout;
        }

        return convertView;
    }

    private FrameLayout getFeedbackUI(){
        FrameLayout layout = new FrameLayout(context);
        // AbsListView.LayoutParams because the view is placed straight into the expandable list;
        // the same params object is reused for the EditText.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layout.setPadding(16,8,16,8);
        layout.setLayoutParams(lp);

        // Kept in a field so getFeedBack can read what was typed.
        etFeedBack =new EditText(context);
        etFeedBack.setLines(3);
        etFeedBack.setLayoutParams(lp);
        etFeedBack.setHint(context.getResources().getString(R.string.rating_doctor_feedback_hint));
        if (AppInit.getLanguageShared(context).equals("ar")) {
            etFeedBack.setGravity(Gravity.RIGHT);
        }else {
            etFeedBack.setGravity(Gravity.LEFT);
        }

        layout.addView(etFeedBack);
        return layout;
    }

    public String getFeedBack(){
        String feedback = "";
        try {
            // etFeedBack is null until the feedback child is first drawn; the caught
            // NullPointerException leaves the empty default.
            feedback = etFeedBack.getText().toString().trim();
        }catch (NullPointerException e){}
        return feedback;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private Drawable getDrawableFromBitmap(Context context,Bitmap background){
        Drawable mDrawable = new BitmapDrawable(context.getResources(), background);
        return mDrawable;
    }

    public  void updateList(List<RatingDoctorReasons> newReasonsList){
        // Swaps the contents in place and redraws. selectedItem keeps its position keys, so
        // earlier selections stay tied to positions in the new list.
        reasonsList.clear();
        reasonsList.addAll(newReasonsList);

        notifyDataSetChanged();
    }

    /**
     * etFeedBack is reset here, so getFeedBack returns "" until a new feedback view is built.
     */
    public void clearAll(){
        reasonsList.clear();
        selectedItem.clear();
        // Dropping the shared view makes the next feedback child build a fresh, empty one.
        otherLayout = null;
        etFeedBack = null;
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter what the checkboxes show and
     * what gets sent.
     */
    public HashMap<Integer, ArrayList<String>> getSelectedItem(){
        return this.selectedItem;
    }

    /**
     * Flattens every group's ids into one list in HashMap iteration order, which need not follow
     * group order. It serialises the list with Gson and parses that text into an org.json
     * JSONArray. For example, {0:["a"], 2:["b","c"]} gives the three ids a, b, c with no grouping.
     * Ids are not deduplicated, and a JSONException returns null.
     */
    public JSONArray getSelectedItemsAsJSON(){
        JSONArray requestJson = null;

        try {
            List<String> selectedItems = new ArrayList<>();

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();

            Collection<ArrayList<String>> str =  getSelectedItem().values();

            for(ArrayList<String> arr : str){
                for(String s : arr){
                    selectedItems.add(s);
                }
            }
            String returnedJson = gson.toJson(selectedItems);

            requestJson = new JSONArray(returnedJson);

        }catch (JSONException je){
            je.printStackTrace();
        }
        return requestJson;
    }

    /**
     * childPosition holds a reason id. Returns false when the group has no list yet; otherwise a
     * linear scan returns true on the first equal id.
     */
    private boolean isChecked(int groupPosition, String childPosition){
        boolean isChecked = false;

        if(selectedItem.containsKey(groupPosition)) {
            ArrayList<String> groupItems = selectedItem.get(groupPosition);

            for (int i = 0; i<groupItems.size(); i++){
                if(groupItems.get(i).equals(childPosition)){
                    isChecked = true;
                    break;
                }
            }

        }
        return isChecked;
    }

    /**
     * Two types keep separate recycle pools, so a grid view is never handed back as the feedback
     * view or the reverse.
     */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // getGroupId here is the model's method, not the adapter's. It must be non-null, since
        // equals is called on it.
        boolean isOtherGroup = reasonsList.get(groupPosition).getGroupId().equals(other);
        return  isOtherGroup? 1 : 0;
    }
}
