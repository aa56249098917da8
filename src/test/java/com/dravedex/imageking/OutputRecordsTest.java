/*
 * Checks the media-record store through the DbMediaService singleton. Records go in with
 * insertMediaList, come back page by page through the asynchronous queryMedia callback, and are
 * changed with updateMedia or removed with deleteMediaInfo and deleteMedia. Because every answer
 * arrives on a callback, each read goes through page(), which blocks in TestApp.waitFor until the
 * list is delivered. Each write is followed by a waitFor that re-queries until the change shows.
 * Together this pins the order (newest creation time first) and the paging by offset and limit.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertEquals;

import com.dravedex.imageking.dbBase.bean.DbMediaInfo;
import com.dravedex.imageking.service.DbMediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The records of the made files, through DbMediaService as the tools and the output list use it. */
@RunWith(RobolectricTestRunner.class)
public class OutputRecordsTest {

    /**
     * One shared service for every call in a test. The first test counts exactly three records
     * after inserting three, so it relies on the store holding nothing else when it starts.
     */
    private final DbMediaService service = DbMediaService.getInstance();

    /**
     * Builds a record that has not been saved. Its path is "/files/" plus the name, and only the
     * name and creation time vary; the creation time is what orders the pages.
     */
    private static DbMediaInfo record(String name, long time) {
        DbMediaInfo info = new DbMediaInfo();
        info.setName(name);
        info.setPath("/files/" + name);
        info.setMine_type("jpg");
        info.setSize("1.0K");
        info.setCreatTime(time);
        return info;
    }

    /**
     * Turns the callback query into a plain call. The AtomicReference receives the list from
     * onMediaListLoaded, and waitFor runs the main looper until it is set. A callback that
     * delivered null would leave the wait to time out.
     */
    private List<DbMediaInfo> page(int offset, int limit) {
        AtomicReference<List<DbMediaInfo>> result = new AtomicReference<>();
        service.queryMedia(offset, limit, new DbMediaService.MediaCallback() {
            @Override
            public void onMediaListLoaded(List<DbMediaInfo> mediaList) {
                result.set(mediaList);
            }

            @Override
            public void onMediaLoaded(DbMediaInfo mediaInfo) {
            }
        });
        TestApp.waitFor(() -> result.get() != null);
        return result.get();
    }

    private List<String> names(List<DbMediaInfo> list) {
        List<String> names = new ArrayList<>();
        for (DbMediaInfo info : list) names.add(info.getName());
        return names;
    }

    @Test
    public void recordsArePagedNewestFirst_renamedAndDeleted() {
        // Inserted out of time order (1000, 3000, 2000), so the reads below show that order comes
        // from creation time. page(0,2) gives c (3000) and b (2000). page(2,2) gives only a
        // (1000), the one record past offset 2.
        service.insertMediaList(Arrays.asList(record("a.jpg", 1000), record("c.jpg", 3000), record("b.jpg", 2000)));
        // The insert is not awaited, so this polls until all three records are readable.
        TestApp.waitFor(() -> page(0, 10).size() == 3);
        assertEquals(Arrays.asList("c.jpg", "b.jpg"), names(page(0, 2)));
        List<DbMediaInfo> rest = page(2, 2);
        assertEquals(Arrays.asList("a.jpg"), names(rest));

        // Renames the record that was read back and writes it with updateMedia. The wait passes
        // once a fresh query returns the new name.
        DbMediaInfo a = rest.get(0);
        a.setName("renamed.jpg");
        service.updateMedia(a);
        TestApp.waitFor(() -> names(page(0, 10)).contains("renamed.jpg"));

        // Two deletions: the renamed record directly, and whatever page(0,1) returns. page(0,1) is
        // the newest record, c.jpg (3000), whether or not the first delete has landed yet, so only
        // b.jpg remains.
        service.deleteMediaInfo(a);
        service.deleteMedia(page(0, 1));
        TestApp.waitFor(() -> page(0, 10).size() == 1);
        assertEquals(Arrays.asList("b.jpg"), names(page(0, 10)));
    }

    @Test
    public void aRecordNotStoredIsAnsweredWithNull() {
        // Starts false and becomes true only when onMediaLoaded delivers null. The wait below
        // therefore passes only on a null answer; a non-null answer keeps it false until the
        // ten-second timeout fails the test.
        AtomicReference<Boolean> answered = new AtomicReference<>(false);
        service.queryMediaInfo("no-such-id", new DbMediaService.MediaCallback() {
            @Override
            public void onMediaListLoaded(List<DbMediaInfo> mediaList) {
            }

            @Override
            public void onMediaLoaded(DbMediaInfo mediaInfo) {
                answered.set(mediaInfo == null);
            }
        });
        TestApp.waitFor(answered::get);
    }
}
