/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the items of a page through the view holders their view types resolve to; items of an unknown type are left out.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class StormListAdapter extends BaseAdapter
{
	private static final Map<Class<?>, ViewHolderFactory> factories = new HashMap<>();

	private final List<Model> items = new ArrayList<>();
	private final List<Class<?>> types = new ArrayList<>();

	public StormListAdapter(Collection<? extends Model> models)
	{
		for (Model model : models)
		{
			Class<?> holder = model == null ? null : holderFor(model);
			if (holder != null)
			{
				items.add(model);
				if (!types.contains(holder))
				{
					types.add(holder);
				}
			}
		}
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Model getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return Math.max(1, types.size());
	}

	@Override
	public int getItemViewType(int position)
	{
		return types.indexOf(holderFor(items.get(position)));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
		if (holder == null)
		{
			holder = createHolder(items.get(position), parent);
		}

		holder.populateView(items.get(position));
		return holder.itemView;
	}

	/**
	 * The filled view of one item, or null when its type has no holder
	 */
	public static View bind(Model model, ViewGroup parent)
	{
		if (holderFor(model) == null)
		{
			return null;
		}

		ViewHolder holder = createHolder(model, parent);
		holder.populateView(model);
		return holder.itemView;
	}

	private static ViewHolder createHolder(Model model, ViewGroup parent)
	{
		Class<? extends ViewHolderFactory> type = holderFor(model);
		ViewHolderFactory factory = factories.get(type);
		if (factory == null)
		{
			try
			{
				factory = type.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
			factories.put(type, factory);
		}

		ViewHolder holder = factory.createViewHolder(parent);
		holder.itemView.setTag(holder);
		return holder;
	}

	/**
	 * The holder factory of the item's view type ("class"), else of the first view type with the item's model class
	 */
	private static Class<? extends ViewHolderFactory> holderFor(Model model)
	{
		Map<String, ViewResolver> resolvers = UiSettings.getInstance().getViewResolvers();
		ViewResolver resolver = resolvers.get(model.getClassName());
		if (resolver != null && resolver.resolveModel() == model.getClass())
		{
			return resolver.resolveViewHolder();
		}

		for (ViewResolver candidate : resolvers.values())
		{
			if (candidate.resolveModel() == model.getClass() && candidate.resolveViewHolder() != null)
			{
				return candidate.resolveViewHolder();
			}
		}

		return null;
	}
}
