package com.garmerex.gdpc.model;

import android.os.Parcel;

import com.garmerex.storm.ui.model.list.ListItem;

import java.util.List;

/**
 * A {@link ListItem} for showing the progress of a quiz.
 */
@Deprecated
public class QuizProgressItem extends ListItem
{

    /**
     * A list of Quiz IDs.
     */
    private List<String> quizzes;

    /**
     * May return null; no code here assigns the list.
     */
    public List<String> getQuizzes()
    {
        return quizzes;
    }

    /**
     * Writes nothing, so the quiz IDs do not survive parcelling.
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
