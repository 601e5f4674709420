/*
 * Fragment for the direct-device list screen. It keeps two lists, two side containers, an add
 * button and a position through public getters and setters for DeviceListPresenter, which receives
 * this fragment in the constructor. onViewCreated has the presenter bind the views, and onResume
 * sets up the lists again. Events and clicks are passed to the presenter unchanged.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import events.ActionEvent;

public class DirectDeviceListFragment extends BaseFragment
    implements View.OnClickListener
{
  /**
   * Created in the constructor with this fragment, so every lifecycle callback can reach it.
   */
  private final DeviceListPresenter presenter;

  /**
   * Starts at 0 and changes only through setPosition.
   */
  private int position = 0;

  private LinearLayout leftContainer;

  private LinearLayout rightContainer;

  private ListView listView;

  private ListView deviceList;
  
  public FloatingActionButton addButton;

  public DirectDeviceListFragment()
  {
    this.presenter = new DeviceListPresenter(this);
  }
  
  public ListView getDeviceList()
  {
    return deviceList;
  }

  public LinearLayout getLeftContainer()
  {
    return leftContainer;
  }

  public LinearLayout getRightContainer()
  {
    return rightContainer;
  }

  public ListView getListView()
  {
    return listView;
  }

  public int getPosition()
  {
    return position;
  }

  public void setDeviceList(ListView deviceList)
  {
    this.deviceList = deviceList;
  }

  public void setLeftContainer(LinearLayout layout)
  {
    leftContainer = layout;
  }

  public void setRightContainer(LinearLayout layout)
  {
    rightContainer = layout;
  }

  public void setListView(ListView listView)
  {
    this.listView = listView;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The lists are set up again on every resume, not only once after the view is bound.
    presenter.setupLists();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound after the superclass setup, before onResume sets up the lists.
    presenter.bindViews(view);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
  {
    return inflater
        .inflate(LayoutRes.frag_direct_device_list_core, container, false);
  }

  @Override
  public void handleEvent(String fName, ActionEvent event)
  {
    // Events go to the presenter with their fragment name unchanged.
    presenter.handleEvent(fName, event);
  }

  @Override
  public void onClick(View view)
  {
    presenter.onClick(view);
  }
  
}
