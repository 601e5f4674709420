/*
 * Lists discovered printers as DeviceIconCell rows, each carrying a ServiceInfo payload. addRow
 * drops any candidate whose service name already appears in the list, and refreshes the view only
 * when a row is actually added. A tap on a row is sent to the listener as action 100 with the
 * row's position.
 */
package app.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.base.EventHandler;
import app.model.BriroTiaType;
import javax.jmdns.ServiceInfo;
import events.ActionEvent;
import components.ComponentParams;
import components.ListAdapterBase;
import ui.cell.DeviceIconCell;

import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;
import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

import java.util.ArrayList;

public class PrinterRowAdapter extends ListAdapterBase implements ViewCustomComp.CustomCompClickListener {

   public static final String TAG = PrinterRowAdapter.class.getName();

   private final Context context;                        // 뷰 생성에 사용하는 컨텍스트
   private EventHandler actionListener;                          // 이 container의 아이템이 클릭되었을 때 app에 액션을 전달하기 위해 사용

   public PrinterRowAdapter(final Context context) {
      this.context = context;
   }

   // 각 row를 추가하기 전에 추가하려는 RowItem 객체가 이미 리스트에 있는지 확인한다.
   private boolean isDuplicate(final ServiceInfo candidate) {

      // Every row payload is assumed to be a ServiceInfo.
      final ArrayList rows = super.getRows();
      // The loop stops at the first match. An empty list always yields false.
      final int numRows = rows.size();
      boolean check = false;

      for (int i = 0; i < numRows; i++) {
         ServiceInfo candidate2 = (ServiceInfo) ((DeviceIconCell) rows.get(i)).getData().getPayload();
         // Names are compared exactly. "Printer A" and "printer a" count as different, and both
         // rows stay.
         if (candidate.getName().compareTo(candidate2.getName()) == 0) {
            check = true;
            break;
         }
      }

      return check;
   }

   public void addRow(ComponentParams objectData) {
      // The payload must be a ServiceInfo, and it is read before the duplicate check.
      final ServiceInfo candidate = (ServiceInfo) objectData.getPayload();

      // RowItem 객체를 listview에 추가한다.
      if (!isDuplicate(candidate)) {
         DeviceIconCell newObject = new DeviceIconCell(context, objectData);
         super.getRows().add(newObject);
         // A dropped duplicate causes no refresh.
         notifyDataSetChanged();
      }
   }

   public View getView(int position, View convertView, ViewGroup parent) { 
      View row = ((RowItem) super.getRows().get(position)).getView(position, convertView);
      ((DeviceIconCell)row).setOnClickListenerCustomComp(this);
      return row;
   }

   public void onClickCustomComp(View container) {

      if (actionListener != null) {
         // The position comes from the cell itself, not from a view tag.
         int position = ((DeviceIconCell) container).getPosition();

         // 100: 항목 클릭 알림
         ActionEvent action = new ActionEvent();
         action.setAction(100);
         action.setPosition(position);
         actionListener.handleEvent(TAG, action);
      }
   }

   public void clearRows(){
      // Removing the rows is left to the base adapter's resetRows.
      resetRows();
   }

   public int getViewTypeCount() {
      // One view type is counted per BriroTiaType value.
      return BriroTiaType.values().length;
   }

   public void setActionListener(final EventHandler listener) {
      actionListener = listener;
   }
}
