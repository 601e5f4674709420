/*
 * Setup screen that guides the user through installing and then enabling a print plugin. The
 * presenter binds the cards, image buttons and status text into this fragment's fields and
 * registers this fragment as their click listener, so clicks come back here and go on to the
 * presenter. Each resume checks again whether the plugin is installed, so the screen updates after
 * the user returns from the store or from settings.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;

import app.base.BaseFragment;
import app.drawables.LayoutRes;
import com.dranotia.mobile.print.mobileprintuilib.component.CompTextView;
import events.ActionEvent;

public class SetupPluginFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = SetupPluginFragment.class.getName();

	public ImageButton pluginImageButton;
    public ImageButton enableImageButton;
    public CardView pluginCard;
    public CardView enablePluginCard;
    
	protected CompTextView statusText;

	private final SetupPluginPresenter presenter = new SetupPluginPresenter(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutRes.frag_setup_plugin, container, false);
		return view;
	}

	@Override
	public void handleEvent(String id, ActionEvent event)
	{
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		presenter.bindViews(view);
	}

    @Override
    public void onClick(View view)
    {
        presenter.onClick(view);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenter.updatePluginState();
    }
}
