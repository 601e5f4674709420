/*
 * Builds the paper-source spinner from printer settings in InfoVariables. The constructor reads
 * the accepted values of "LPAPERSOURCE" and puts "AUTO" in front of them. For each key it creates
 * a PaperTrayItem holding that tray's size key and paper-type key, read from per-tray setting
 * names. Those values are read once, at construction. getView translates them into a display name
 * for the tray and a "size, type" line, and the AUTO row shows only its own label.
 */
package app.print.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.device.config.InfoVariables;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.media.PaperSizeTable;

import java.util.ArrayList;
import java.util.List;

// 파일:      PaperTrayAdapter.java
// 용도:      Paper tray spinner를 위한 adapter - paper tray 옵션들을 목록화하기 위함

public class PaperTrayAdapter extends BaseAdapter {

   private final Activity activity;
   /**
    * This list is in the same order as trayKeys, so a spinner position maps directly to a key.
    */
   private List<PaperTrayItem> items;
   private List<String> trayKeys;
   /**
    * Read only during construction, through getAcceptableValues and getValue.
    */
   private InfoVariables printerSettings;

   public PaperTrayAdapter(final Activity activity, final InfoVariables variables) {
      this.activity = activity;
      printerSettings = variables;
      final List<String> trays =  printerSettings.getAcceptableValues("LPAPERSOURCE");
      trayKeys = new ArrayList<String>();
      items = new ArrayList<PaperTrayItem>();
      // "AUTO" always sits at position 0, so the tray at index k of the accepted values ends up at
      // spinner position k + 1.
      trayKeys.add("AUTO");
      trayKeys.addAll(trays);
      buildItems();
   }

   // 받아온 media type(paper type)에 대한 유저 친화적 이름 반환 
   private String resolvePaperTypeName(String mediaType) {
      // A null type gives "", which getView treats as no type and shows the size alone.
      if (mediaType == null) { return ""; }
      Resources res = activity.getResources();
      // Each test is an exact equals, so "HEAVYGLOSSY" reaches its own branch and never the
      // "HEAVY" one. Unlisted keys, such as "CUSTOMTYPE11", come back unchanged.
      if (mediaType.equals("BOND")){
         mediaType = res.getString(StringIds.paper_type_bond);
      } else if (mediaType.equals("COLORED")){
         mediaType = res.getString(StringIds.paper_type_colored);
      } else if (mediaType.equals("CARDSTOCK")){
         mediaType = res.getString(StringIds.paper_type_card);
      } else if (mediaType.equals("ENVELOPE")){
         mediaType = res.getString(StringIds.paper_type_envelope);
      } else if (mediaType.equals("GLOSSY")){
         mediaType = res.getString(StringIds.paper_type_glossy);
      } else if (mediaType.equals("HEAVY")){
         mediaType = res.getString(StringIds.paper_type_heavy);
      } else if (mediaType.equals("HEAVYGLOSSY")){
         mediaType = res.getString(StringIds.paper_type_heavy_glossy);
      } else if (mediaType.equals("LABELS")){
         mediaType = res.getString(StringIds.paper_type_labels);
      } else if (mediaType.equals("LETTERHEAD")){
         mediaType = res.getString(StringIds.paper_type_letterhead);
      } else if (mediaType.equals("LIGHT")){
         mediaType = res.getString(StringIds.paper_type_light);
      } else if (mediaType.equals("PLAIN")){
         mediaType = res.getString(StringIds.paper_type_plain);
      } else if (mediaType.equals("PREPRINTED")){
         mediaType = res.getString(StringIds.paper_type_preprinted);
      } else if (mediaType.equals("RECYCLED")){
         mediaType = res.getString(StringIds.paper_type_recycled);
      } else if (mediaType.equals("ROUGH")){
         mediaType = res.getString(StringIds.paper_type_rough_cotton);
      } else if (mediaType.equals("ROUGHENVELOPE")){
         mediaType = res.getString(StringIds.paper_type_rough_envelope);
      } else if (mediaType.equals("VINYLLABELS")){
         mediaType = res.getString(StringIds.paper_type_vinyl);
      } else if (mediaType.equals("TRANSPARENCY")){
         mediaType = res.getString(StringIds.paper_type_transparency);
      } else if (mediaType.equals("CUSTOMTYPE")){
         mediaType = res.getString(StringIds.paper_type_custom_type);
      } else if (mediaType.equals("CUSTOMTYPE1")){
         mediaType = res.getString(StringIds.paper_type_custom_type_1);
      } else if (mediaType.equals("CUSTOMTYPE2")){
         mediaType = res.getString(StringIds.paper_type_custom_type_2);
      } else if (mediaType.equals("CUSTOMTYPE3")){
         mediaType = res.getString(StringIds.paper_type_custom_type_3);
      } else if (mediaType.equals("CUSTOMTYPE4")){
         mediaType = res.getString(StringIds.paper_type_custom_type_4);
      } else if (mediaType.equals("CUSTOMTYPE5")){
         mediaType = res.getString(StringIds.paper_type_custom_type_5);
      } else if (mediaType.equals("CUSTOMTYPE6")){
         mediaType = res.getString(StringIds.paper_type_custom_type_6);
      } else if (mediaType.equals("CUSTOMTYPE7")){
         mediaType = res.getString(StringIds.paper_type_custom_type_7);
      } else if (mediaType.equals("CUSTOMTYPE8")){
         mediaType = res.getString(StringIds.paper_type_custom_type_8);
      } else if (mediaType.equals("CUSTOMTYPE9")){
         mediaType = res.getString(StringIds.paper_type_custom_type_9);
      } else if (mediaType.equals("CUSTOMTYPE10")){
         mediaType = res.getString(StringIds.paper_type_custom_type_10);
      }
      return mediaType;
   }

   // paper tray에 대한 size를 받아온다.
   private String getTraySize(final String paperSource){
       // The setting names differ by source. TRAY1 to TRAY5 use "INTRAYnSIZE", while the feeder
       // and manual sources use names starting with "L". AUTO and any unknown source give "".
       if (paperSource.equals("TRAY1")){
          return printerSettings.getValue("INTRAY1SIZE");
       } else if (paperSource.equals("TRAY2")){
          return printerSettings.getValue("INTRAY2SIZE");
       } else if (paperSource.equals("TRAY3")){
          return printerSettings.getValue("INTRAY3SIZE");
       } else if (paperSource.equals("TRAY4")){
          return printerSettings.getValue("INTRAY4SIZE");
       } else if (paperSource.equals("TRAY5")){
          return printerSettings.getValue("INTRAY5SIZE");
       } else if (paperSource.equals("MPFEEDER")){
          return printerSettings.getValue("LINMPFEEDERSIZE");
       } else if (paperSource.equals("MANUALPAPER")){
          return printerSettings.getValue("LMANUALPAPERSIZE");
       } else if (paperSource.equals("MANUALENVELOPE")){
          return printerSettings.getValue("LMANUALENVELOPESIZE");
       }
       return "";
   }

   // paper tray에 대한 media type(paper type)을 받아온다.
   private String getTrayPaperType(final String paperSource){
       // An unknown source, including AUTO, gives "". resolvePaperTypeName leaves that as "", so
       // no type is shown.
       if (paperSource.equals("TRAY1")){
         return printerSettings.getValue("LTRAY1PAPERTYPE");
       } else if (paperSource.equals("TRAY2")){
         return printerSettings.getValue("LTRAY2PAPERTYPE");
       } else if (paperSource.equals("TRAY3")){
         return printerSettings.getValue("LTRAY3PAPERTYPE");
       } else if (paperSource.equals("TRAY4")){
         return printerSettings.getValue("LTRAY4PAPERTYPE");
       } else if (paperSource.equals("TRAY5")){
         return printerSettings.getValue("LTRAY5PAPERTYPE");
       } else if (paperSource.equals("MPFEEDER")){
         return printerSettings.getValue("LMPFEEDERPAPERTYPE");
       } else if (paperSource.equals("MANUALPAPER")){
         return printerSettings.getValue("LMANUALPAPERTYPE");
       } else if (paperSource.equals("MANUALENVELOPE")){
         return printerSettings.getValue("LMANUALENVELOPETYPE");
       }
       return "";
   }

   // tray 키에 대한 사용자 친화적 이름을 반환한다. 
   private String getTrayOptionLabel(String tray){
      // AUTO maps to the "use printer settings" string. Any key not listed is shown exactly as the
      // printer reported it.
      if (tray.equals("TRAY1")){
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_1);
      } else if (tray.equals("TRAY2")) {
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_2);
      } else if (tray.equals("TRAY3")) {
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_3);
      } else if (tray.equals("TRAY4")) {
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_4);
      } else if (tray.equals("TRAY5")) {
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_5);
      } else if (tray.equals("MPFEEDER")) {
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_multipurpose_feeder);
      } else if (tray.equals("MANUALPAPER")) {
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_manual_paper);
      } else if (tray.equals("MANUALENVELOPE")) {
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_manual_envelope);
      } else if (tray.equals("AUTO")){
         tray = activity.getResources().getString(StringIds.OPTIONS_paper_tray_use_printer_settings);
      }
      return tray;
   }

   // 각 tray 키에 대해 크기와 용지 유형을 담은 항목을 만든다.
   private void buildItems(){
      // The items are filled in trayKeys order, including AUTO, whose size and type come out as
      // "".
      final int count = trayKeys.size();
      for (int i = 0; i < count; i++){
         final String tray = trayKeys.get(i);
         final PaperTrayItem item = new PaperTrayItem(tray);
         final String size = getTraySize(tray);
         final String mediaType = getTrayPaperType(tray);
         item.setSize(size);
         item.setType(mediaType);
         items.add(item);
      }
   }
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

      final View row;
      // A recycled row is reused. Only a fresh row is inflated from spinner_paper_tray.
      row = (convertView == null) ? activity.getLayoutInflater().inflate(LayoutRes.spinner_paper_tray, null) : convertView;
      final PaperTrayItem item = items.get(position);
      final String tray = item.getTray();
      final String size = item.getSize();
      final String mediaType = item.getType();
      // The size and type names are derived for every row, AUTO included, although the AUTO row
      // only displays its own label.
      final String paperSize = getTrayLabel(size);
      final String paperType = resolvePaperTypeName(mediaType);

      final TextView trayLabel = (TextView) row.findViewById(ViewIds.text2);
      // Despite the variable names, text2 (trayLabel) receives the size and type line, and text1
      // (settingsLabel) receives the tray's display name.
      final TextView settingsLabel = (TextView) row.findViewById(ViewIds.text1);

      if (tray.equals("AUTO")) {
         // Both visibilities are set on every branch, because a recycled view may carry the other
         // branch's settings.
         trayLabel.setVisibility(View.VISIBLE);
         settingsLabel.setVisibility(View.GONE);
         trayLabel.setText(getTrayOptionLabel(tray));
      } else {
         trayLabel.setVisibility(View.VISIBLE);
         settingsLabel.setVisibility(View.VISIBLE);
         // For example, a size "A4" with type "PLAIN" shows "<A4 name>, <plain string>". A tray
         // with no type shows the size name alone.
         if (!paperType.equals("")) {
            trayLabel.setText(paperSize + ", " + paperType);
         } else {
            trayLabel.setText(paperSize);
         }
         settingsLabel.setText(getTrayOptionLabel(tray));
      }
      return row;
   }

    // 용지 크기 키를 유저 친화적 이름에 매핑시켜준다. 예. "A4" 
   private String getTrayLabel(final String traySource){
      // The translation of a size key into a display name is left entirely to PaperSizeTable.
      return PaperSizeTable.getPaperSizeName(activity, traySource);
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public Object getItem(int i) {
      // The item is the PaperTrayItem itself, so callers can read the tray key with getTray.
      return items.get(i);
   }

   @Override
   public long getItemId(int i) {
      // Every item id is 0.
      return 0;
   }
}
