/*
 * Backs an output-bin spinner from strings that are either a bare bin key or "key:::label". The
 * constructor splits them once into two parallel lists, values and labels, indexed by position.
 * getView, getCount and getItem all read those lists. A row with a distinct label shows the
 * translated bin name above the label. A row whose label equals its key shows only the translated
 * name.
 */
package app.print.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import java.util.ArrayList;
import java.util.List;

// 파일:     OutputBinAdapter
// 용도:     "출력 bin" 선택 spinner를 위한 어댑터
public class OutputBinAdapter extends BaseAdapter {

   private final Activity activity;
   /**
    * Index i of values and index i of labels always describe the same raw entry, because
    * parseEntries adds to both in one step.
    */
   private List<String> values;
   private List<String> labels;
   private final String[] rawEntries;
   /**
    * String.split treats this as a regular expression, and ":::" has no special characters, so it
    * matches literally.
    */
   private final String separator = ":::";
   private final int firstIndex = 0;
   private final int secondIndex = 1;

   public OutputBinAdapter(final Activity activity, final String[] data) {
      this.activity = activity;
      values = new ArrayList<String>();
      labels = new ArrayList<String>();
      rawEntries = data;
      parseEntries();
   }

   // 출력 bin 이름을 입력받아 사용자 친화적 스트링 반환
   // 알 수 없는 이름은 그대로 반환한다.
   private String resolveBinName(String binName) {
      // Keys match exactly and case-sensitively. For example, "UPPER" becomes the output_bin_upper
      // string, while "upper" or "TRAY1" comes back unchanged.
      Resources res = activity.getResources();
      switch (binName) {
         case "OPTIONALOUTBIN1":
            binName = res.getString(StringIds.output_bin_1);
            break;
         case "OPTIONALOUTBIN2":
            binName = res.getString(StringIds.output_bin_2);
            break;
         case "OPTIONALOUTBIN3":
            binName = res.getString(StringIds.output_bin_3);
            break;
         case "OPTIONALOUTBIN4":
            binName = res.getString(StringIds.output_bin_4);
            break;
         case "OPTIONALOUTBIN5":
            binName = res.getString(StringIds.output_bin_5);
            break;
         case "OPTIONALOUTBIN6":
            binName = res.getString(StringIds.output_bin_6);
            break;
         case "OPTIONALOUTBIN7":
            binName = res.getString(StringIds.output_bin_7);
            break;
         case "OPTIONALOUTBIN8":
            binName = res.getString(StringIds.output_bin_8);
            break;
         case "OPTIONALOUTBIN9":
            binName = res.getString(StringIds.output_bin_9);
            break;
         case "UPPER":
            binName = res.getString(StringIds.output_bin_upper);
            break;
      }
      return binName;
   }

   // 리스트에 각 entry 추가 전에, 스트링을 entry와 label로 스플릿한다.
   private void parseEntries() {
      String pair;
      String entry;
      String label;
      int index;
      int numEntries = rawEntries.length;
      for (index = 0; index < numEntries; index++) {
         pair = rawEntries[index];
         entry = pair;
         // Without the separator, the value and the label are the same string, which getView takes
         // as a single-line row.
         label = pair;
         if (pair.contains(separator)) {
            // Only the first two pieces are kept; "A:::B:::C" gives value "A" and label "B". A
            // pair that is only "A:::" keeps an empty second piece, so its label is empty.
            entry = pair.split(separator)[firstIndex];
            // The -1 limit matters. A plain split of "A:::" drops the trailing empty piece and
            // leaves one element, so index 1 would be out of range.
            label = pair.split(separator, -1)[secondIndex];
         }
         try {
            values.add(entry);
            labels.add(label);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      final View row;
      // A recycled row is reused as is. Only a fresh row is inflated, with no parent attached.
      row = (convertView == null) ? activity.getLayoutInflater().inflate(LayoutRes.spinner_output_bin, null) : convertView;

      final TextView titleView = (TextView) row.findViewById(ViewIds.text1);
      final TextView descriptionView = (TextView) row.findViewById(ViewIds.text2);

      // For example, "OPTIONALOUTBIN1:::Finisher" shows the output_bin_1 string as the title and
      // "Finisher" below it. "UPPER" hides the title and puts the translated name in the
      // description line.
      if (!labels.get(position).toString().equals(values.get(position).toString())) {
         // Visibility is set on both branches because a recycled row may have had its title hidden
         // by an earlier position.
         titleView.setVisibility(View.VISIBLE);
         titleView.setText(resolveBinName(values.get(position)));
         descriptionView.setText(labels.get(position).toString());
      } else {
         titleView.setVisibility(View.GONE);
         descriptionView.setText(resolveBinName(values.get(position)));
      }

      return row;
   }

   @Override
   public int getCount() {
      return values.size();
   }

   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // BaseAdapter's default drop-down view comes from getView, so the open list uses the same
      // two-line layout.
      return super.getDropDownView(position, convertView, parent);
   }

   @Override
   public Object getItem(int position) {
      // The selected item is the raw bin key, such as "OPTIONALOUTBIN2", not the label or the
      // translated name.
      return values.get(position);
   }

   @Override
   public long getItemId(int i) {
      // Every item id is 0, so ids cannot tell rows apart.
      return 0;
   }
}
