package com.garmerex.gdpc.model;

import android.os.Parcel;

import com.garmerex.storm.ui.model.list.ListItem;

/**
 * A {@link ListItem} for use with a list of Quiz badges, which displays several quiz badges in a single list item.
 */
@Deprecated
public class QuizBadgeShowcaseItem extends ListItem
{
    /**
     * The quiz badges to show in this list item.
     */
    private String[] quizzes;

    /**
     * May return null; nothing in this class assigns the array.
     */
    public String[] getQuizzes()
    {
        return quizzes;
    }

    /**
     * Writes nothing, so quizzes are lost when the item is parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
