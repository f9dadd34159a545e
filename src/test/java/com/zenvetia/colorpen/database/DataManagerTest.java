/*
 * Runs under Robolectric, so each test opens a real SQLite-backed DataManager on the test
 * application's context. The first test is one ordered scenario: add two votes and three colours,
 * read them back, update, then delete, with each step's assertions depending on the rows the
 * earlier steps left. The second test checks that reads, deletes and updates aimed at ids with no
 * rows still report SUCCESS.
 */
package com.zenvetia.colorpen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.zenvetia.colorpen.database.DataBaseTableFiled.ColorVote;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;
import com.zenvetia.colorpen.database.DataManager.DBSuccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The colour-vote store that first-run seeding and the colour-votes screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Asserts the initial setup succeeded, so a database that failed to open fails here rather
     * than in a later call.
     */
    private DataManager open() {
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        assertTrue(dataManager.getIsInitialSuccess());
        return dataManager;
    }

    @Test
    public void votesAndTheirColoursAreStoredReadUpdatedAndDeleted() {
        DataManager dm = open();
        assertEquals(DBSuccess.SUCCESS, dm.addColorVote(new ColorVote("v1", "Old", "2026/01/01_00:00:00", "t")));
        assertEquals(DBSuccess.SUCCESS, dm.addColorVote(new ColorVote("v2", "New", "2026/02/01_00:00:00", "t")));
        // stored out of index order; read back by ColorIndex
        dm.addColor(new Colors("v1", "c2", 0xFF00FF00, 1, "green", "t", "t"));
        // c1 is inserted after c2 but has index 0, so getting it first below shows that colours
        // are ordered by index and not by insertion.
        dm.addColor(new Colors("v1", "c1", 0xFFFF0000, 0, "red", "t", "t"));
        dm.addColor(new Colors("v2", "c3", 0xFF0000FF, 0, "blue", "t", "t"));

        ArrayList<ColorVote> votes = new ArrayList<ColorVote>();
        dm.getAllColorVoteNote(votes);
        assertEquals(2, votes.size());
        // The vote with the later time string comes back first, and v1 second.
        assertEquals("New", votes.get(0).mColorVoteName);   // newest first
        assertEquals("v1", votes.get(1).mColorVoteID);

        ArrayList<Colors> colors = new ArrayList<Colors>();
        dm.getTheVoteAllColor(colors, "v1");
        assertEquals(2, colors.size());
        assertEquals("c1", colors.get(0).mColorID);
        assertEquals(0xFFFF0000, colors.get(0).mColor);
        assertEquals("green", colors.get(1).mColorName);

        dm.updateColorVoteName("v1", "Renamed");
        // 0x80123456 has its top bit set and is negative as a Java int, so this checks that a
        // colour with alpha below 0xFF reads back unchanged.
        dm.updateColor("c1", 0x80123456, "t2");
        // Index 5 is above c2's index of 1, so the second read of v1's colours must return c2
        // first.
        dm.updateColorVoteColorID("c1", 5);
        Cursor vote = dm.getTheColorVote("v1");
        // A fresh cursor sits before its first row, so it must be moved before reading a column.
        vote.moveToFirst();
        assertEquals("Renamed", vote.getString(vote.getColumnIndex(ColorVote.NAME)));
        vote.close();
        Cursor color = dm.getTheColor("c1");
        color.moveToFirst();
        assertEquals(0x80123456, color.getInt(color.getColumnIndex(Colors.COLOR)));
        assertEquals(5, color.getInt(color.getColumnIndex(Colors.COLOR_INDEX)));
        assertEquals("t2", color.getString(color.getColumnIndex(Colors.MODIFY_TIME)));
        color.close();
        colors.clear();
        dm.getTheVoteAllColor(colors, "v1");
        assertEquals("c2", colors.get(0).mColorID);         // c1 moved behind c2

        // After these deletes, v1 keeps only c1 and v2 is the only vote gone.
        assertEquals(DBSuccess.SUCCESS, dm.deleteTheColor("c2"));
        assertEquals(DBSuccess.SUCCESS, dm.deleteColorVote("v2"));
        colors.clear();
        dm.getTheVoteAllColor(colors, "v1");
        assertEquals(1, colors.size());
        votes.clear();
        dm.getAllColorVoteNote(votes);
        assertEquals(1, votes.size());
        assertEquals("v1", votes.get(0).mColorVoteID);
    }

    @Test
    public void unknownIdsAreNotErrors() {
        DataManager dm = open();
        ArrayList<Colors> colors = new ArrayList<Colors>();
        // A vote with no colours still gives SUCCESS and leaves the list empty; deleting or
        // renaming a missing vote is also not an error.
        assertEquals(DBSuccess.SUCCESS, dm.getTheVoteAllColor(colors, "none"));
        assertTrue(colors.isEmpty());
        assertEquals(DBSuccess.SUCCESS, dm.deleteColorVote("none"));
        assertEquals(DBSuccess.SUCCESS, dm.updateColorVoteName("none", "x"));
    }
}
