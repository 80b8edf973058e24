package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.Device;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class VideoListActivityTest extends AppTestCase {

    static List<String> shown(VideoListActivity screen) {
        List<String> names = new ArrayList<>();
        ListAdapter a = ((ListView) screen.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) names.add(((FileUtils.FileData) a.getItem(i)).fileName);
        return names;
    }

    @Test
    public void deletesTheVideosOfEarlierMonthsOnly() throws Exception {
        Device.freshStorage();
        File dir = new File(Environment.getExternalStorageDirectory(), "boyu/video");
        dir.mkdirs();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        c.set(Calendar.DAY_OF_MONTH, 1);
        String first = day.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -1);
        String lastMonth = day.format(c.getTime());
        for (String name : new String[]{"2020-01-05_10-00-00.mp4", lastMonth + "_23-00-00.mp4", first + "_08-00-00.mp4",
                today + "_09-30-00.mp4"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals(5, shown(screen).size()); // "返回上级" and the four files

        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shown(screen).size() == 3);
        assertEquals(List.of("返回上级", first + "_08-00-00.mp4", today + "_09-30-00.mp4"), shown(screen));
        assertFalse(new File(dir, "2020-01-05_10-00-00.mp4").exists());
        assertFalse(new File(dir, lastMonth + "_23-00-00.mp4").exists());
    }
}
