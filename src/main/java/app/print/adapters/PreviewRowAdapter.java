/*
 * Holds print-preview rows whose ComponentParams carry a selected flag, a kind string, and either
 * a ScannedImage payload or a Uri. A tap on a row's container flips that row's flag, updates a
 * position map, and sends an empty event to the listener. A tap on the checkbox only refreshes the
 * list. The getters filter rows by the flag and the kind. selectPosition, clearSelection and
 * isSelected work only on the position map, so they can disagree with the rows' own flags.
 */
package app.print.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.EventHandler;
import app.drawables.ViewIds;
import elnezo.ScannedImage;
import events.ActionEvent;
import components.ComponentParams;
import components.ListAdapterBase;
import ui.cell.PrintPreviewRow;

import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;
import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

import java.util.ArrayList;
import java.util.HashMap;

// 파일:  PreviewRowAdapter
// 용도:  preview를 listview 형태로 보여주기 위한 class

public class PreviewRowAdapter extends ListAdapterBase implements View.OnClickListener, ViewCustomComp.CustomCompClickListener {

   private static final String TAG = PreviewRowAdapter.class.getName();
   private final Context context;                    // 뷰 생성에 사용하는 컨텍스트
   /**
    * Each key is also its own value, so the map works as a set of selected positions.
    */
   private HashMap<Integer, Integer> selectedPositions;      // 사용자가 선택한 인덱스 위치를 추적하기 위해 사용되는 hashMap
   private EventHandler actionListener;                     // 이 container의 아이템이 클릭되었을 때 app에 액션을 전달하기 위해 사용
   /**
    * When false, onClick ignores every tap.
    */
   private boolean clickable = true; 

   public PreviewRowAdapter(final Context context) {
      this.context = context;
      selectedPositions = new HashMap<Integer, Integer>();      // hashMap 초기화    
   }

   public void addRow(final ComponentParams objectData) {
      // RowItem 객체를 listview에 추가한다.
      PrintPreviewRow newObject = new PrintPreviewRow(context, objectData);
      // No notifyDataSetChanged is called here, so the list shows new rows only after a later
      // refresh.
      super.getRows().add(newObject);
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View row = ((RowItem) super.getRows().get(position)).getView(position, convertView);

      // The adapter listens to both the checkbox and the container, and onClick tells them apart
      // by their view class.
      ImageView btnSelect = (ImageView) row.findViewById(ViewIds.ivCheckBox);
      RelativeLayout rlContainer = (RelativeLayout) row.findViewById(ViewIds.rlContainer);

      // OnClickListener를 이 row member items에 전달
      btnSelect.setOnClickListener(this);
      rlContainer.setOnClickListener(this);

      return row;
   }

   // 지원되지 않는 이미지 리스트를 받아온다.
   public ArrayList<Uri> getUnsupportedPreviewItems() {

      final int numPreviewItems = getCount();
      final ArrayList<Uri> retval = new ArrayList<Uri>();
      String rowType;

      for (int i = 0; i < numPreviewItems; i++) {
         final ComponentParams row = (ComponentParams) ((RowItem)super.getRows().get(i)).getData();
         rowType = row.getKind();

         // The kind is compared ignoring case. Unsupported rows yield their Uri, not their
         // payload.
         if (row.isSelected() && rowType.equalsIgnoreCase("row_preview_not_supported")) {
            retval.add(row.getUri());
         }
      }

      return retval;
   }

   // 선택된 preview item을 받아온다.
   public ArrayList<ScannedImage> getSelectedItems() {

      final int numPreviewItems = getCount();
      final ArrayList<ScannedImage> retval = new ArrayList<ScannedImage>();

      for (int i = 0; i < numPreviewItems; i++) {
         final ComponentParams row = (ComponentParams) ((RowItem)super.getRows().get(i)).getData();
         // The payload of every selected row is cast to ScannedImage, whatever that row's kind.
         if (row.isSelected()) {
            retval.add((ScannedImage) row.getPayload());
         }
      }

      return retval;
   }

   // 지원되는 preview item을 받아온다.
   public ArrayList<ScannedImage> getSupportedPreviewItems() {

      final int numPreviewItems = getCount();
      final ArrayList<ScannedImage> retval = new ArrayList<ScannedImage>();
      String rowType;

      for (int i = 0; i < numPreviewItems; i++) {
         final ComponentParams row = (ComponentParams) ((RowItem)super.getRows().get(i)).getData();
         rowType = row.getKind();
         // This returns only selected rows whose kind is "row_preview_supported", in list order.
         if (row.isSelected() && rowType.equalsIgnoreCase("row_preview_supported")) {
            retval.add((ScannedImage) row.getPayload());
         }
      }

      return retval;
   }

   @Override
   public void onClick(View v) {
      if (!clickable) {
         return;
      }

      if (v instanceof RelativeLayout) {
         // This relies on the container's tag holding the row position as an Integer. Any other
         // tag makes this cast fail.
         final int pos = (int)(Integer) v.getTag();
         final ComponentParams row = (ComponentParams) ((RowItem)super.getRows().get(pos)).getData();

         // The row flag and the map change together here, so isSelected agrees with the rows after
         // a tap.
         if (row.isSelected()) {
            row.setSelected(false);
            selectedPositions.remove(Integer.valueOf(pos));
         } else {
            row.setSelected(true);
            selectedPositions.put(pos, pos);
         }
      } else if (v instanceof ImageView) {
         // A checkbox tap changes no selection. It only redraws the rows before the event goes
         // out.
         notifyDataSetChanged();
      }

      final ActionEvent action = new ActionEvent();
      // An empty event goes out after the selection changes, and actionListener must be set or
      // this throws.
      actionListener.handleEvent(TAG, action);
   }

   public void selectPosition(int position) {
      // Only the map changes here. The row's own flag, which the getters read, stays as it was.
      selectedPositions.put(position, position);
   }

   public void clearSelection() {
      // Only the map is cleared. The rows' selected flags are left unchanged.
      selectedPositions.clear();
   }

   @Override
   public int getViewTypeCount(){
      // Every preview row is treated as one view type for recycling.
      return 1;
   }

   public boolean isSelected(int position) {
      return selectedPositions.containsKey(position);
   }

   // list view container가 클릭가능한지 설정
   public void setClickable(boolean clickable) {
      this.clickable = clickable;
   }

   public void setActionListener(EventHandler actionListener) {
      this.actionListener = actionListener;
   }

   @Override
   public void onClickCustomComp(View container) {
      // 현재는 preview에서는 사용하지 않는다.
   }

}
