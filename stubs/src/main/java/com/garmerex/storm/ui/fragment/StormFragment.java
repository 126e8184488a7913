/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.adapter.StormListAdapter;
import com.garmerex.storm.ui.lib.factory.IntentFactory;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.GridPage;
import com.garmerex.storm.ui.model.page.Page;

import java.util.Collections;

/**
 * Shows the items of a page, in a list (or a grid for a GridPage). The page comes as argument "stormui.page", or is
 * built from the URI in "stormui.uri".
 */
public class StormFragment extends Fragment
{
	private Page page;
	private StormListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
		page = (Page) arguments.getSerializable(IntentFactory.EXTRA_PAGE);
		if (page == null && arguments.getString(IntentFactory.EXTRA_URI) != null)
		{
			page = UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(arguments.getString(IntentFactory.EXTRA_URI)));
		}

		adapter = new StormListAdapter(page == null ? Collections.<Model>emptyList() : page.getChildren());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AbsListView list;
		if (page instanceof GridPage)
		{
			GridView grid = new GridView(getActivity());
			grid.setNumColumns(2);
			list = grid;
		}
		else
		{
			list = new ListView(getActivity());
		}

		list.setAdapter(adapter);
		return list;
	}

	public Page getPage()
	{
		return page;
	}

	public StormListAdapter getAdapter()
	{
		return adapter;
	}
}
