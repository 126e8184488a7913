/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.lib.adapter.StormListAdapter;
import com.garmerex.storm.ui.lib.factory.IntentFactory;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the user through the questions of the quiz page in extra "stormui.uri", one page each, with Back and Next;
 * after the last one it shows the intent factory's win page (every answer right) or lose page in their place.
 */
public class StormQuizActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private QuizPage page;
	private ViewPager pager;
	protected PagerAdapter pageAdapter;
	protected Button previous;
	protected Button next;

	private final List<QuizItem> questions = new ArrayList<>();
	private FrameLayout content;
	private LinearLayout buttons;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		content = new FrameLayout(this);
		content.setId(View.generateViewId());
		pager = new ViewPager(this);
		pager.setId(View.generateViewId());
		content.addView(pager);
		layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		buttons = new LinearLayout(this);
		previous = new Button(this);
		next = new Button(this);
		buttons.addView(previous, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);

		previous.setText(LocalisationHelper.localise("_QUIZ_BUTTON_BACK"));
		next.setText(LocalisationHelper.localise("_QUIZ_BUTTON_NEXT"));
		previous.setOnClickListener(this);
		next.setOnClickListener(this);

		String uri = getIntent().getStringExtra(IntentFactory.EXTRA_URI);
		Page built = uri == null ? null : UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(uri));
		if (built instanceof QuizPage)
		{
			page = (QuizPage) built;
			setTitle(UiSettings.getInstance().getTextProcessor().process(page.getTitle()));
			for (Model item : page.getChildren())
			{
				if (item instanceof QuizItem)
				{
					questions.add((QuizItem) item);
				}
			}
		}
		else
		{
			finish();
		}

		pageAdapter = new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return questions.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				View view = StormListAdapter.bind(questions.get(position), container);
				view = view == null ? new View(container.getContext()) : view;
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}
		};
		pager.setAdapter(pageAdapter);
		pager.addOnPageChangeListener(this);
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position)
	{
		previous.setEnabled(position > 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onClick(View v)
	{
		if (v == previous)
		{
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
		else if (pager.getCurrentItem() < pageAdapter.getCount() - 1)
		{
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
		else
		{
			showResult();
		}
	}

	private void showResult()
	{
		boolean won = true;
		for (QuizItem question : questions)
		{
			won &= question.isCorrect();
		}

		FragmentIntent intent = UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageUri(Uri.parse(won ? "storm://pages/quiz_win" : "storm://pages/quiz_lose"));
		Bundle arguments = intent.getArguments() == null ? new Bundle() : intent.getArguments();
		arguments.putSerializable(IntentFactory.EXTRA_PAGE, page);

		pager.setVisibility(View.GONE);
		buttons.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction()
			.replace(content.getId(), Fragment.instantiate(this, intent.getFragment().getName(), arguments))
			.commit();
	}
}
