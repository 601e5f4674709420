/*
 * Lists page thumbnails and documents that have no preview in one ListView, through a
 * PreviewRowAdapter created in onViewCreated. addPreviews adds a row with an "n/total" label for
 * each ScannedImage, and addUriPreviews adds a no-preview row for each Uri. On a fresh load both
 * select every position; on a refresh they keep the adapter's existing selection. refreshStatus
 * shows a BriroTia message from BriroTiaSettings when statusVisible is set and the option is not
 * "OFF". Every method that touches views needs onViewCreated to have run first.
 */
package app.screens;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.model.BriroTiaType;
import events.ActionEvent;
import components.ComponentParams;
import app.print.adapters.BriroTiaAdapter;
import app.print.adapters.PreviewRowAdapter;
import app.printer.FileNameUtils;
import app.brirotia.BriroTiaSettings;
import elnezo.ScannedImage;

/** Shows the print preview rows of pages and documents. */
public class PrintPreviewFragment extends BaseFragment
{
  /**
   * When true, rows get an empty page label instead of "n/total".
   */
  private boolean pageLabelsHidden = false;

  private PreviewRowAdapter adapter;

  private ListView previewList;

  private ProgressBar progressBar;

  private LinearLayout noPreviewLayout;

  private TextView briroTiaMessage;

  /** The Constant TAG. */
  static public final String TAG = PrintPreviewFragment.class.getName();

  /**
   * Set only through setStatusVisible and read by refreshStatus.
   */
  private boolean statusVisible = false;

  /**
   * A null title becomes "", and a null image adds no row at all; added rows are tagged as
   * preview-supported.
   */
  private void addPreviewItem(String title,
                              Integer fileIndex,
                              ScannedImage image,
                              String subtitle,
                              boolean selected)
  {
    if (title == null)
      title = "";

    if (image != null) {
      Uri prv = image.getSourceUri();
      ComponentParams jr =
          new ComponentParams();
      jr.setFileIndex(fileIndex);
      jr.setSubtitle(subtitle);
      jr.setUri(prv);
      jr.setTitle(title);
      jr.setImage(image);
      jr.setSelected(selected);
      jr.setRowType(BriroTiaType.RowPrintPreview.ordinal());
      jr.setPreviewTag("row_preview_supported");
      adapter.addRow(jr);
    }
  }

  /**
   * Adds a row only when mimeType is one of the listed office types and drops anything else;
   * mimeType must not be null. In this file the only caller passes "application/msword", so its
   * rows are always added.
   */
  private void addUnsupportedDocument(Uri uri,
                                      String documentName,
                                      String jobName,
                                      Integer fileIndex,
                                      String subTitle,
                                      String mimeType,
                                      boolean selected)
  {
    if (mimeType.equals("application/msword")
        || mimeType.equals("application/vnd.oasis.opendocument.presentation")
        || mimeType.equals("application/vnd.oasis.opendocument.spreadsheet")
        || mimeType.equals("application/vnd.oasis.opendocument.text")
        || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        || mimeType.equals("application/vnd.ms-excel")
        || mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")
        || mimeType
            .equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
        || mimeType.equals("application/vnd.ms-powerpoint")) {
      ComponentParams jr = new ComponentParams();
      jr.setUri(uri);
      jr.setSubtitle(subTitle);
      jr.setTitle("");
      jr.setFileIndex(fileIndex);
      jr.setDocumentName(documentName);
      jr.setSelected(selected);
      jr.setRowType(BriroTiaType.RowPrintPreview.ordinal());
      jr.setPreviewTag("row_preview_not_supported");
      jr.setJobName(jobName);
      adapter.addRow(jr);
    }
  }

  /**
   * Returns the on-screen row when the index lies between the first and last visible positions;
   * with first 5 and 4 children, last is 8 and index 7 gives child 2. Otherwise the adapter builds
   * a new view with no convertView, which is not the one on screen.
   */
  private View getItemView(int index, ListView lv)
  {
    int first = lv.getFirstVisiblePosition();
    int last = (first + lv.getChildCount()) - 1;

    if ((index >= first) && (index <= last))
      return (lv.getChildAt(index - first));

    return lv.getAdapter().getView(index, null, lv);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    refreshStatus();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    adapter = new PreviewRowAdapter(getActivity());

    adapter.setActionListener(this);
    progressBar = (ProgressBar) view.findViewById(ViewIds.previewProgressBar);
    previewList = (ListView) view.findViewById(ViewIds.lvPrintPreview);

    previewList.setAdapter(adapter);

    noPreviewLayout = (LinearLayout) view.findViewById(ViewIds.layoutNoPreviewAvailable);
    briroTiaMessage = (TextView) view.findViewById(ViewIds.tvBriroTiaMessage);

    previewList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScroll(AbsListView view,
                           int firstVisibleItem,
                           int visibleItemCount,
                           int totalItemCount)
      {
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        // Redraws the rows once scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
          previewList.invalidateViews();
      }
    });
  }

  public void clearThumbnails()
  {
    // Visits every row, including off-screen ones, whose views come fresh from the adapter.
    int count = previewList.getCount();

    for (int i = 0; i < count; i++) {
      View child = getItemView(i, previewList);
      // Every row layout must contain ivImagePreview, or this call on null fails.
      ImageView list = (ImageView) child.findViewById(ViewIds.ivImagePreview);
      list.setImageBitmap(null);
    }
  }

  public void setLoading(boolean loading)
  {
    if (loading) {
      // The progress bar is shown and the list is hidden while loading.
      progressBar.setVisibility(View.VISIBLE);
      previewList.setVisibility(View.GONE);
    }
    else {
      progressBar.setVisibility(View.GONE);
      previewList.setVisibility(View.VISIBLE);
    }
  }

  public void setNoPreviewVisible(boolean visible)
  {
    // This shares the list's visibility with setLoading, so whichever is called last decides
    // whether the list shows.
    if (visible) {
      noPreviewLayout.setVisibility(View.VISIBLE);
      previewList.setVisibility(View.GONE);
    }
    else {
      noPreviewLayout.setVisibility(View.GONE);
      previewList.setVisibility(View.VISIBLE);
    }
  }

  public void setStatusVisible(boolean visible)
  {
    statusVisible = visible;
    refreshStatus();
  }

  public void addPreviews(List<ScannedImage> previews,
                          String title,
                          Integer fileIndex,
                          boolean isRefreshTriggered)
  {
    // The size is each label's denominator: 3 previews give "1/3", "2/3" and "3/3".
    int size = previews.size();
    String totalPageCount = String.valueOf(size);
    boolean selected = true;
    // A fresh load clears the selection and selects each position as it is added, so every row
    // starts selected; on refresh each row takes its state from adapter.isSelected(i).
    if (isRefreshTriggered == false)
      adapter.clearSelection();

    for (int i = 0; i < size; i++) {
      String pageNumber = "";
      if (!pageLabelsHidden)
        pageNumber = (i + 1) + "/" + totalPageCount;

      if (isRefreshTriggered)
        selected = adapter.isSelected(i);
      else
        adapter.selectPosition(i);

      addPreviewItem(title, fileIndex, previews.get(i), pageNumber, selected);
    }
  }

  public void setListEnabled(boolean enabled)
  {
    previewList.setEnabled(enabled);
    adapter.setClickable(enabled);

    // A disabled list is drawn at 30% opacity and its rows are set not clickable.
    if (enabled)
      previewList.setAlpha(1.0f);
    else
      previewList.setAlpha(0.3f);
  }

  public void addUriPreviews(List<Uri> uris,
                             Integer fileIndex,
                             boolean isRefreshTriggered,
                             int selectionOffset)
  {
    // A null list adds nothing.
    if (uris == null)
      return;

    int count = uris.size();
    String previewNotAvailable = getString(StringIds.no_preview);
    boolean selected = true;
    // selectionOffset shifts the selection index: with offset 3, i = 0 reads or selects position
    // 3.
    for (int i = 0; i < count; i++) {
      Uri uri = uris.get(i);
      String jobName = FileNameUtils.getFileName(getActivity(), uri);
      if (isRefreshTriggered)
        selected = adapter.isSelected(i + selectionOffset);
      else
        adapter.selectPosition(i + selectionOffset);

      // Each row gets the no-preview text as document name, an empty subtitle and a fixed MIME
      // type that the filter accepts.
      addUnsupportedDocument(uri,
          previewNotAvailable,
          jobName,
          fileIndex,
          "",
          "application/msword",
          selected);
    }
  }

  public void refreshStatus()
  {
    // Options other than "OFF" are shown only while attached to an activity; with no activity the
    // message keeps its previous visibility.
    String status = BriroTiaSettings.getSelectedOption();

    if (statusVisible) {
      if (status.equals("OFF")) {
        briroTiaMessage.setVisibility(View.GONE);
        return;
      }
      else if (getActivity() != null) {

        String actualMessage =
            BriroTiaAdapter.getBriroTiaMessage(getActivity(), status);
        briroTiaMessage.setText(actualMessage);
        briroTiaMessage.setVisibility(View.VISIBLE);
      }
    }
    else {
      briroTiaMessage.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    return inflater.inflate(LayoutRes.frag_print_preview,
        container,
        false);
  }

  @Override
  public void handleEvent(String fragmentName, ActionEvent event)
  {
    // Any event only redraws the visible rows.
    previewList.invalidateViews();
  }

  public void clearAdapter()
  {
    adapter.clearRows();
  }

  public ArrayList<Uri> getSelectedUris()
  {
    // Returns the adapter's no-preview document URIs.
    return adapter.getUnsupportedPreviewItems();
  }

  public ArrayList<ScannedImage> getCheckedItems()
  {
    // Returns the adapter's selected image items.
    return adapter.getSelectedItems();
  }

  public ArrayList<ScannedImage> getAllItems()
  {
    return adapter.getSupportedPreviewItems();
  }

  public void setPageLabelsHidden(boolean hidden)
  {
    // Affects only rows added after this call.
    pageLabelsHidden = hidden;
  }
}
