package app.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import events.ActionEvent;
import app.base.EventHandler;
import app.print.items.IconTextItem;

import com.dranotia.mobile.print.mobileprintuilib.component.CompIconImageText;
import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;

import java.util.ArrayList;

// 파일:   IconTextListAdapter
// 용도:   아이콘과 제목을 가진 항목 목록을 표시하는 어댑터
public class IconTextListAdapter extends BaseAdapter implements ViewCustomComp.CustomCompClickListener {

   public static final String TAG = IconTextListAdapter.class.getName();

   private final Context context;                // 뷰 생성에 사용하는 컨텍스트
   private ArrayList<IconTextItem> items;             // IconTextItem의 리스트
   private EventHandler actionListener;                  // 이 container의 아이템이 클릭되었을 때 app에 액션을 전달하기 위해 사용

   public IconTextListAdapter(final Context context) {
      this.context = context;
      items = new ArrayList<IconTextItem> ();
   }

   // ListAdapter 메소드: 각 아이템에 대해 호출되며 뷰에 설정할 데이터를 결정한다.

   public View getView(final int position, final View convertView, final ViewGroup parent) {

      View retv;
      CompIconImageText iconListRow;

      final int numItems = items.size();
      // The item is read before any check, so an out-of-range position throws here; the numItems
      // guard below never sees an empty list.
      final IconTextItem entry = items.get(position);

      // 재사용할 뷰가 이용 가능하지 않으면, 새로 create한다.
      if (convertView == null) {
         iconListRow = new CompIconImageText(context);
      } else {
         // Recycled views are assumed to be CompIconImageText; any other view type from the list
         // would fail this cast.
         iconListRow = (CompIconImageText) convertView;
      }

      retv = (View) iconListRow;

      // 값을 각 필드에 설정한다.
      if (numItems > 0) {
         iconListRow.setImageIcon(entry.getIcon());

         // A null title falls back to the entry name, so every row shows some text.
         if ( entry.getTitle() != null) {
            iconListRow.setImageText(entry.getTitle());
         } else {
            iconListRow.setImageText(entry.getName());
         }


         iconListRow.setIconBadgeVisible(entry.isBadgeVisible());
         iconListRow.setImageIconBadgeText(entry.getBadgeText());
         iconListRow.setImageIconBadge(entry.getBadgeIcon());

      }

      // 나중에 사용될 위치를 재사용될 뷰에 연결한다.
      iconListRow.setTag(Integer.valueOf(position));
      // The component id is the entry name; onClickCustomComp reads it back as an int through
      // getCompId.
      iconListRow.setCompId(entry.getName());

      // 클릭 인식을 위한 CustomCompClickListener를 항상 연결한다.
      iconListRow.setOnClickListenerCustomComp(this);
      iconListRow.setContentDescription(entry.getDescription());

      return retv;
   }

   public void onClickCustomComp(View container) {

      if (actionListener != null) {
         final CompIconImageText iconListRow = (CompIconImageText) container;
         final int compId = iconListRow.getCompId();
         // The tag set in getView carries the row position, which indexes straight into items;
         // clearing items while a row is still on screen makes this lookup throw.
         final int payload = (int) ((Integer) container.getTag()).intValue();

         // 100: 항목 클릭 알림
         ActionEvent action = new ActionEvent();
         // Action 100 carries the position, the component id and the IconTextItem itself as payload.
         action.setAction(100);
         action.setPosition((int) ((Integer) container.getTag()).intValue());
         action.setCompId(compId);
         action.setPayload(items.get(payload));

         actionListener.handleEvent(TAG, action);
      }
   }

   public void addItem(final IconTextItem item) {
      items.add(item);
   }

    // 모든 항목을 지운다.
   public void clearItems(){
      items.clear();
   }

   public void setActionListener(final EventHandler listener) {
      actionListener = listener;
   }

   // ListAdapter 메소드: 데이터의 카운트를 리턴한다.

   public int getCount() {
      return (int) items.size();
   }

   // ListAdapter 메소드: 항목 객체는 제공하지 않는다.

   public Object getItem(final int position) {
      // Callers get nothing from getItem or getItemId; the IconTextItem reaches listeners only through
      // click events.
      return null;
   }

   public long getItemId(final int position) {
      return 0;
   }
}
