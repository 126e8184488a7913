/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

/**
 * A row of a list: title, description, image and the page it links to, each optional.
 */
public class ListItem extends Model implements Parcelable
{
	private TextProperty title;
	private TextProperty description;
	private ArrayList<ImageProperty> image;
	private InternalLinkProperty link;

	public TextProperty getTitle()
	{
		return title;
	}

	public TextProperty getDescription()
	{
		return description;
	}

	public ArrayList<ImageProperty> getImage()
	{
		return image;
	}

	public InternalLinkProperty getLink()
	{
		return link;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeSerializable(this);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
