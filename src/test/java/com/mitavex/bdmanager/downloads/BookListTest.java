/*
 * Checks BookList's move rules and Book's one-line stored form. setUp places four books a to d in
 * list 0 and one book h in list 1. Each test reads a list back in display order by sorting its
 * Books by their natural order. The move tests hand over selections in reverse order, so the
 * results must not depend on the order in which a selection is given.
 */
package com.mitavex.bdmanager.downloads;

import static org.junit.Assert.assertEquals;

import com.mitavex.bdmanager.ListSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** BookList's move rules and the stored line form of a Book. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {
    private final ArrayList<Book> books = new ArrayList<Book>();

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
        for (String name : new String[] {"a", "b", "c", "d"}) books.add(new Book().set("https://example.org/" + name, name));
        Book other = new Book().set("https://example.org/h", "h");
        other.list = 1;
        books.add(other);
        BookList.addAll(books);
    }

    /**
     * The reverse makes the selection arrive in the opposite order from the list's order.
     */
    private ArrayList<Book> pick(String names) {
        ArrayList<Book> picked = new ArrayList<Book>();
        for (Book book : books) if (names.contains(book.title)) picked.add(book);
        Collections.reverse(picked);
        return picked;
    }

    /**
     * Sorting uses Book's own compareTo, so the returned letters show the order BookList has
     * stored.
     */
    private static String names(ArrayList<Book> list) {
        Collections.sort(list);
        StringBuilder text = new StringBuilder();
        for (Book book : list) text.append(book.title);
        return text.toString();
    }

    @Test
    public void movesStopAtTheEnds() {
        BookList.moveSelectedUp(0, pick("ab"), false);
        assertEquals("abcd", names(BookList.getList(0)));
        BookList.moveSelectedDown(0, pick("cd"), false);
        assertEquals("abcd", names(BookList.getList(0)));
        // b and c sit together and shift one place down past d: abcd becomes adbc.
        BookList.moveSelectedDown(0, pick("bc"), false);
        assertEquals("adbc", names(BookList.getList(0)));
        // a is already at the top, so only c moves, past b: adbc becomes adcb.
        BookList.moveSelectedUp(0, pick("ac"), false);
        assertEquals("adcb", names(BookList.getList(0)));
        // With true the selection goes all the way to the end: adcb becomes dbac.
        BookList.moveSelectedDown(0, pick("ac"), true);
        assertEquals("dbac", names(BookList.getList(0)));
        BookList.moveSelectedUp(0, pick("ac"), true);
        assertEquals("acdb", names(BookList.getList(0)));
        // Moves in list 0 leave list 1 untouched.
        assertEquals("h", names(BookList.getList(1)));
    }

    @Test
    public void lineFormReadBack() {
        Book book = new Book().set("https://example.org/x?a=1", "x <l> y");
        book.list = 1;
        book.sortKey = 7;
        Book read = new Book();
        // The title contains <l>, and it must still read back whole.
        read.parseLine(book.toLine());
        assertEquals(Arrays.asList(1, 7, "https://example.org/x?a=1", "x <l> y"), Arrays.asList(read.list, read.sortKey, read.url, read.title));
        // The same Book is reused, so parsing an empty title has to replace the earlier one
        // instead of keeping it.
        read.parseLine(new Book().set("https://example.org/", "").toLine());
        assertEquals("", read.title);
    }
}
