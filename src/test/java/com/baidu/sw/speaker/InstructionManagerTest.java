/*
 * Checks how the static table of InstructionManager maps spoken text to command indexes. Each
 * insert takes a first and a second part, with # between alternatives.
 */
package com.baidu.sw.speaker;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class InstructionManagerTest {

    @Before
    public void setUp() {
        // The table is static, so each test starts from an empty one.
        InstructionManager.clearAll();
    }

    @Test
    public void everyCombinationOfAlternativesMapsToItsInsertIndex() {
        InstructionManager.insert("open#turn on", "light#lamp");
        InstructionManager.insert("close", "door");

        // Any first alternative joined directly to any second alternative gives that entry's
        // index.
        assertEquals(0, InstructionManager.resultCmd("openlight"));
        assertEquals(0, InstructionManager.resultCmd("turn onlamp"));
        assertEquals(1, InstructionManager.resultCmd("closedoor"));
        // "opendoor" joins parts of entries 0 and 1 and matches neither.
        assertEquals(-1, InstructionManager.resultCmd("opendoor"));
        assertEquals(2, InstructionManager.getAva());
        // getAll(1) gives entry 1's parts as [first, second] pairs, one pair here.
        assertEquals(1, InstructionManager.getAll(1).size());
        assertEquals("close", InstructionManager.getAll(1).get(0)[0]);
        assertEquals("door", InstructionManager.getAll(1).get(0)[1]);
    }

    @Test
    public void aPhraseSplitsAfterTheFirstPartItBeginsWith() {
        InstructionManager.insert("open", "lamp");
        InstructionManager.insert("pen", "light");

        // "pen" occurs inside "openlamp", yet entry 0 still reads back as open / lamp.
        assertEquals("open", InstructionManager.getAll(0).get(0)[0]);
        assertEquals("lamp", InstructionManager.getAll(0).get(0)[1]);
    }

    @Test
    public void aPhraseSplitsAtItsOwnFirstPartWhenAnotherFirstPartIsItsPrefix() {
        InstructionManager.insert("open", "door");
        InstructionManager.insert("op", "x");

        // "op" is a prefix of "open", yet the split stays after "open", not after "op".
        assertEquals("open", InstructionManager.getAll(0).get(0)[0]);
        assertEquals("door", InstructionManager.getAll(0).get(0)[1]);
    }

    @Test
    public void jsonCommandReadsTheIndexAfterFirstfrag() {
        assertEquals(3, InstructionManager.jsonCmd("{\"result\":{\"_results\":{\"firstfrag3\":\"x\"}}}"));
        // A missing _results, an empty one, or a key whose suffix isn't a number gives -1.
        assertEquals(-1, InstructionManager.jsonCmd("{\"result\":{}}"));
        assertEquals(-1, InstructionManager.jsonCmd("{\"result\":{\"_results\":{}}}"));
        assertEquals(-1, InstructionManager.jsonCmd("{\"result\":{\"_results\":{\"firstfragx\":1}}}"));
    }
}
