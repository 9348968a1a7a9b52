/*
 * A list adapter that binds each LabelItem to an editable row. Each inflated row view owns one Row
 * holder, stored as its tag, which wires the text box, alignment radio group and size checkbox
 * once. Every later bind only repoints the holder's item, so edits always flow into the item
 * currently shown in that view.
 */
package app.imagecache;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelveZa.printer.R;

import java.util.ArrayList;

import label.LabelItem;

/**
 * The editable rows of a TSC text label: each row's text (at most columnCount characters), its
 * alignment and normal or double size, written straight back into its LabelItem.
 */
public class LabelItemAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<LabelItem> items;
    /**
     * Limit on characters per row, applied to every text box as a length filter.
     */
    private final int columnCount;

    public LabelItemAdapter(Context context, ArrayList<LabelItem> items, int columnCount) {
        this.context = context;
        this.items = items;
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled views reuse their Row, so listeners are attached only once per view and never
     * stacked.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tsc_label_row, parent, false);
            row = new Row(convertView);
            convertView.setTag(row);
        } else {
            row = (Row) convertView.getTag();
        }
        row.bind(items.get(position));
        return convertView;
    }

    /**
     * The holder is also the text watcher. All of its listeners write into item, which the caller
     * must set through bind() before any input arrives.
     */
    private class Row implements TextWatcher {
        final EditText text;
        final RadioGroup align;
        final CheckBox doubleSize;
        LabelItem item;

        Row(View view) {
            text = view.findViewById(R.id.row_text);
            align = view.findViewById(R.id.row_align);
            doubleSize = view.findViewById(R.id.row_double);
            // TextView.setText applies filters too, so a stored content longer than columnCount is
            // cut when bound, and the cut text is written back through afterTextChanged.
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(columnCount)});
            text.addTextChangedListener(this);
            // Maps the checked id to an alignment. Any id other than the center or right button,
            // including -1 for a cleared group, gives Left.
            align.setOnCheckedChangeListener((group, id) -> item.setAlign(id == R.id.row_align_center
                    ? LabelItem.TextAlign.Center : id == R.id.row_align_right ? LabelItem.TextAlign.Right : LabelItem.TextAlign.Left));
            doubleSize.setOnCheckedChangeListener((button, checked) ->
                    item.setSize(checked ? LabelItem.TextSize.doubel : LabelItem.TextSize.nolmar));
        }

        /**
         * item is assigned before the widgets are set, because setText, check and setChecked fire
         * the listeners, and those must write into the new item and not into the one this view
         * showed before.
         */
        void bind(LabelItem labelItem) {
            item = labelItem;
            text.setText(item.getContent());
            align.check(item.getAlign() == LabelItem.TextAlign.Center ? R.id.row_align_center
                    : item.getAlign() == LabelItem.TextAlign.Right ? R.id.row_align_right : R.id.row_align_left);
            doubleSize.setChecked(item.getSize() == LabelItem.TextSize.doubel);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit and also during bind, storing the current text on the bound item.
            item.setContent(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int before, int count, int after) {
        }
    }
}
