/*
 * Formats playback durations, reads the default display size, and renders episode air times for
 * display.
 */
package app.media.metadata;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.obtera.milefen.common.model.Episode;
import com.milefen.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class FormatUtils {

    public static final DateTimeFormatter isoDateTime = ISODateTimeFormat.dateTime();

    public static String formatDuration(long durationMillis) {
        // Millis are truncated to whole seconds, then split: 3725000 ms gives 3725 s, that is 1
        // hour, 2 minutes and 5 seconds, shown as 1:02:05, while 65000 ms gives 1:05 with no hour
        // part.
        int totalSeconds = (int) (durationMillis / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return hours > 0
                ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%d:%02d", minutes, seconds);
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The size is the default display's width and height, returned as a Point.
        int width = display.getWidth();
        int height = display.getHeight();
        return new Point(width, height);
    }

    /**
     * When the air time's date is today, the result is the "today" text plus the time.
     * Otherwise it is the full "E M/d/yy h:mma" form. Both formats use the default locale and time
     * zone.
     */
    public static String formatAirTime(Context context, Episode episode) {
        // parseDateTime needs the full ISO form with milliseconds and offset and throws otherwise;
        // the result is in the default zone, so the today check uses local dates.
        DateTime airTime = isoDateTime.parseDateTime(episode.getAirTime());
        boolean isToday = airTime.toLocalDate().equals(new LocalDate());
        // Formatters are made per call, so no SimpleDateFormat instance is shared between threads.
        DateFormat timeFormat = new SimpleDateFormat("h:mma");
        DateFormat dateAndTimeFormat = new SimpleDateFormat("E M/d/yy h:mma");
        return isToday
                ? context.getString(R.string.today) + " " + timeFormat.format(airTime.toDate())
                : dateAndTimeFormat.format(airTime.toDate());
    }

}
