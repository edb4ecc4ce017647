/*
 * Checks KeyboardClickStatistics on two counts. Clicks are counted per type in a JSON file named
 * after today's date. Uploads go only to files of earlier days, and a file is deleted only when
 * the server accepts it.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbero.theme.statistic.DateUtils;
import com.belbero.theme.statistic.FileOperator;
import com.belbero.theme.statistic.KeyboardClickStatistics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class StatisticsTest extends AppTestBase {

    @Test
    public void clicksAreCountedPerTypeInTodaysFile() throws Exception {
        // instance(app) starts empty because setUp cleared the singleton.
        KeyboardClickStatistics statistics = KeyboardClickStatistics.instance(app);
        statistics.addClickStatistics(KeyboardClickStatistics.themeUsed);
        statistics.addClickStatistics(KeyboardClickStatistics.themeBack);
        statistics.addClickStatistics(KeyboardClickStatistics.themeUsed);
        // The file holds a theme id, the stat date and a pvs array of type and count pairs.
        JSONObject today = new JSONObject(todaysStatistics());
        assertEquals("1001", today.getString(KeyboardClickStatistics.THEME_ID));
        assertEquals(DateUtils.getDate(), today.getString(KeyboardClickStatistics.STAT_DATE));
        JSONArray pvs = today.getJSONArray(KeyboardClickStatistics.PVS);
        // The two themeUsed clicks share one entry with pv 2, and entries keep the order of each
        // type's first click: 32, then 33.
        assertEquals("[{\"type\":32,\"pv\":2},{\"type\":33,\"pv\":1}]", pvs.toString());
    }

    @Test
    public void aRefusedUploadKeepsItsFileAndTodaysFileIsNeverSent() throws Exception {
        File refused = new File(app.getFilesDir(), "2020-02-01.kc");
        File accepted = new File(app.getFilesDir(), "2020-02-02.kc");
        // Text that isn't statistics, which the server is expected to refuse, so this file must
        // stay.
        FileOperator.writeStringToFile("not statistics", refused.getPath());
        FileOperator.writeStringToFile("{\"themeId\":\"1001\",\"statDate\":\"2020-02-02\",\"pvs\":[]}", accepted.getPath());
        KeyboardClickStatistics statistics = KeyboardClickStatistics.instance(app);
        // Writes today's file, which sending must skip.
        statistics.addClickStatistics(KeyboardClickStatistics.themeIcon);
        statistics.sendPreviousStatisticsToServer();
        // Waits for the accepted file to go, then gives the refused upload 300 ms more before
        // checking that its file remains.
        waitFor(() -> !accepted.exists(), 5000);
        pass(300);
        assertTrue(refused.exists());
        assertTrue(new File(app.getFilesDir(), DateUtils.getDate() + ".kc").exists());
        // server.statistics holds what the server received; nothing in it may carry today's date.
        assertFalse(server.statistics.stream().anyMatch(s -> s.contains(DateUtils.getDate())));
    }
}
