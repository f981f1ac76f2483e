/*
 * Fills a quiz card from a ContentValues row, showing city, reward and a guessed-of-total line,
 * and wires two taps that open QuizActivity. bind caches a ViewHolder in the view tag and reads
 * every field into final locals. The click listeners send those captured values, so each listener
 * reflects the row of the bind that created it. The aim icon starts quiz type 1, and the photo
 * starts quiz type 0 with the image URL added.
 */
package ru.daldeno.screen.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.screen.quiz.QuizActivity;
import ru.daldeno.util.FontUtils;

public class IdleQuizBinder {

    /**
     * Child views are looked up once per inflated card; the city label uses the textAddress id.
     */
    public static class ViewHolder {

        public TextView mTextCity;
        public ImageView mImagePhoto;
        public ImageView mImageAim;
        public TextView mTextKarma;
        public TextView mTextGuessed;
        public CardView mCardView;

        public ViewHolder(View view) {
            mTextCity = (TextView) view.findViewById(R.id.textAddress);
            mImagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);
            mImageAim = (ImageView) view.findViewById(R.id.imageAim);
            mTextKarma = (TextView) view.findViewById(R.id.textKarma);
            mTextGuessed = (TextView) view.findViewById(R.id.textGuessed);
            mCardView = (CardView) view.findViewById(R.id.cardView);
        }
    }

    public void bind(View view, final Context context, final ContentValues values) {

        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        holder.mImageAim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.mImagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        FontUtils.setFont(holder.mTextCity, 1);
        holder.mTextCity.setAllCaps(true);

        FontUtils.setFont(holder.mTextGuessed, 0);
        FontUtils.setFont(holder.mTextKarma, 0);


        // source_id, successes and failures are unboxed into int values and arithmetic, so each
        // must be present in the row.
        final int id = values.getAsInteger("source_id");
        final Double lat = values.getAsDouble("quiz_lat");
        final Double lon = values.getAsDouble("quiz_lon");
        final Integer karma = values.getAsInteger("rating");
        final String imageUrl = values.getAsString("media_url");
        final Integer successedCount = values.getAsInteger("successes");
        final Integer failuresCount = values.getAsInteger("failures");
        final String city = values.getAsString("city");

        // Total attempts is successes plus failures: 3 and 2 give 5, shown as 3, the first string
        // part, 5, then the second string part.
        final int totalCount = successedCount + failuresCount;

        holder.mTextGuessed.setText(successedCount + " "+context.getResources().getString(R.string.txt_idle_guessed_count_part1)+" " + totalCount +" "+ context.getResources().getString(R.string.txt_idle_guessed_count_part2));
        holder.mTextCity.setText("" + city);
        holder.mTextKarma.setText("" + karma);

        // A tap does nothing if the tag is null. Otherwise it sends the captured values with
        // QUIZ_TYPE 1 and no image URL.
        holder.mImageAim.setTag(values);
        holder.mImageAim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getTag() == null) {
                    return;
                }
                ContentValues values1;
                values1 = (ContentValues) v.getTag();

                Intent intent = new Intent(v.getContext(), QuizActivity.class);
                intent.putExtra("QUIZ_TYPE", 1);
                intent.putExtra("ID", id);
                intent.putExtra("LAT", lat);
                intent.putExtra("LON", lon);
                intent.putExtra("BONUS", karma);
                intent.putExtra("CITY", city);
                intent.putExtra("TOTAL_COUNT", totalCount);
                intent.putExtra("SUCCESSED_COUNT", successedCount);
                v.getContext().startActivity(intent);
            }
        });

        // Sends the same extras as the aim tap, plus IMAGE_URL, with QUIZ_TYPE 0.
        holder.mImagePhoto.setTag(values);
        holder.mImagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }

                Intent intent = new Intent(v.getContext(), QuizActivity.class);
                ContentValues values1 = (ContentValues) v.getTag();
                intent.putExtra("IMAGE_URL", imageUrl);
                intent.putExtra("QUIZ_TYPE", 0);
                intent.putExtra("ID", id);
                intent.putExtra("LAT", lat);
                intent.putExtra("LON", lon);
                intent.putExtra("BONUS", karma);
                intent.putExtra("CITY", city);
                intent.putExtra("TOTAL_COUNT", totalCount);
                intent.putExtra("SUCCESSED_COUNT", successedCount);
                v.getContext().startActivity(intent);
            }
        });
    }

}
