/*
 * Shows print jobs as JobCell rows, each with a "checked" or "unchecked" state string, and reports
 * changes to one EventHandler as numbered ActionEvents. Tapping a row toggles its state and sends
 * 1000. Every notifyDataSetChanged sends 1001. Tapping the end control of a job with restricted
 * late-bind options sends 1002 with that job. The checked flag switches both tap paths on or off.
 * setActionListener must be called before taps arrive, because those paths call the listener
 * directly.
 */
package app.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.base.EventHandler;
import app.drawables.DrawableIds;
import app.print.source.PrintJob2;
import app.model.BriroTiaType;
import events.ActionEvent;
import components.ComponentParams;
import components.ListAdapterBase;
import ui.cell.JobCell;

import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;
import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

public class CheckableRowAdapter extends ListAdapterBase implements ViewCustomComp.CustomCompClickListener, JobCell.ClickListener {

   public static final String TAG = CheckableRowAdapter.class.getName();

   private final Context context;
   /**
    * When false, onEndClick and onClickCustomComp return at once, so rows cannot be toggled or
    * reported. It starts true.
    */
   private boolean checked;
   private EventHandler actionListener;

   public CheckableRowAdapter(Context context) {
      this.context = context;
      checked = true;
   }

   @Override
   public void onEndClick(JobCell row) {

      if (!checked) {
         return;
      }

      // The row's payload must be a PrintJob2, or this cast throws.
      PrintJob2 printJob = (PrintJob2) row.getData().getPayload();

      if (printJob.getLateBindOptions().isRestricted()) {
         // 1002: late bind 옵션이 켜진 작업 알림
         ActionEvent action = new ActionEvent();
         action.setAction(1002);
         action.setPayload(printJob);

         getActionListener().handleEvent(TAG, action);
      }
   }

   public void addRow(ComponentParams objectData) {

      // RowItem 객체를 listview에 추가한다.
      objectData.setState("unchecked");
      JobCell newObject = new JobCell(context, objectData, this);
      super.getRows().add(newObject);
      notifyDataSetChanged();
   }

   public void setAllChecked(Boolean checkAll) {
      // 각 리스트에 대해 선택, 선택 해제
      if (checkAll) {
         // Only the state strings change here. The single notifyDataSetChanged after the loop
         // redraws the list and sends one 1001 event.
         for (int i = 0; i < getCount(); i++)
            ((RowItem) getRows().get(i)).getData().setState("checked");
      } else {
         for (int i = 0; i < getCount(); i++)
            ((RowItem) getRows().get(i)).getData().setState("unchecked");
      }
      notifyDataSetChanged();
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      View result = ((RowItem) super.getRows().get(position)).getView(position, convertView);
      ((JobCell) result).setOnClickListenerCustomComp(this);
      return result;
   }

   @Override
   public void notifyDataSetChanged() {
      // The base refresh runs first, so a listener reacting to 1001 sees the updated rows. Without
      // a listener this is a plain refresh.
      super.notifyDataSetChanged();
      if (getActionListener() != null) {
         // 1001: 데이터 변경 알림
         ActionEvent action = new ActionEvent();
         action.setAction(1001);
         getActionListener().handleEvent(TAG, action);
      }
   }

   public void onClickCustomComp(View container) {

      if (!checked) {
         return;
      }

      String text;
      JobCell view = (JobCell) container;
      text = view.getPrimaryTextView().getText().toString();

      // Any state other than "checked", including an unexpected value, becomes "checked". For
      // example, "checked" leads to "unchecked" with the outline icon, and "unchecked" leads to
      // "checked" with the verified icon.
      if (view.getData().getState().equals("checked")) {
         view.getData().setState("unchecked");
         view.setDrawableIconStart(DrawableIds.icon_document_outline);
      } else {
         view.getData().setState("checked");
         view.setDrawableIconStart(DrawableIds.icon_verified_document);
      }

      // 1000: 체크 상태 변경 알림
      ActionEvent action = new ActionEvent();
      action.setAction(1000);
      // The event carries the row's primary text rather than its position, so the listener must
      // identify the row by that text.
      action.setText(text);

      getActionListener().handleEvent(TAG, action);
   }

   public int getViewTypeCount() {
      // The view type count follows the number of BriroTiaType values, not the rows this adapter
      // actually builds.
      return BriroTiaType.values().length;
   }

   private EventHandler getActionListener() {
      return actionListener;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   public void setActionListener(EventHandler actionListener) {
      this.actionListener = actionListener;
   }
}
