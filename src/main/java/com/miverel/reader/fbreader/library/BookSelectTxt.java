/*
 * A saved text selection in a book, either a line or a brush mark, holding its text, three text
 * positions, a chapter name and three remarks, and stored through BooksDatabase. An id of -1 marks
 * an object not yet stored. save inserts such an object and keeps the returned id, otherwise it
 * updates, and delete does nothing while the id is -1. The package-private constructor rebuilds a
 * record from stored values. The public constructor builds a new one from live positions and reads
 * the chapter name from the running ReaderApp. getStartPositionLocation maps the start position
 * onto the page shown now.
 */
package com.miverel.reader.fbreader.library;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.text.view.ZLTextElementArea;
import com.miverel.reader.zlibrary.text.view.ZLTextElementAreaVector;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextSelectionModel;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 书本Txt选取对象
 */
public  final class BookSelectTxt {
  
    /**
     * position0 is the start. It is the only one used for the chapter name and the on-screen
     * lookup, while position1 and position2 come from the two end column groups.
     */
    private ZLTextFixedPosition position0,position1,position2;
    private long myId;//数据库系统分配
    private final long myBookId;//指向该数据对应的书本的唯一标识ID
    private String myText;//即选取的文本块

    private Date myCreationDate;
    private int myType;//区分线条、画笔等
    private String myTocText;//该笔记所在书本的章节名称
    private String myRemark;//该笔记数据的注释

    public String getRemark() {
        return myRemark;
    }

    public void setRemark(String myRemark) {
        this.myRemark = myRemark;
    }


    public String getRemark1() {
        return myRemark1;
    }

    public void setRemark1(String myRemark1) {
        this.myRemark1 = myRemark1;
    }

    public String getRemark2() {
        return myRemark2;
    }

    public void setRemark2(String myRemark2) {
        this.myRemark2 = myRemark2;
    }

    private String myRemark1;//该笔记数据的注释1
    private String myRemark2;//该笔记数据的注释2
    /**
     * Any type other than 0 given to a constructor is stored as TYPE_BRUSH, but setType stores its
     * argument unchanged.
     */
    public static final int TYPE_LINE = 0;
    public static final int TYPE_BRUSH = 1;
    /**
     * 得到该书本的所有笔记
     */
    public static List<BookSelectTxt> bookSelectTxts(long bookId) {
        return BooksDatabase.Instance().listBookSelectTxts(bookId);
    }


    public static List<BookSelectTxt> bookSelectTxts() {
        return BooksDatabase.Instance().listAllBookSelectTxts();
    }



    /**
     * Rebuilds a stored record: each group of three ints becomes one fixed position (paragraph,
     * element, char), and the id is kept as given.
     */
    BookSelectTxt(long id, long bookId ,String text,
                  Date creationDate, int type, int start_paragraph, int start_textElement, int start_elementChar, int end_paragraph, int end_textElement, int end_elementChar,
                  int end2_paragraph, int end2_textElement, int end2_elementChar,String tocName, String remark,String remark1,String remark2) {
        this.position0 = new ZLTextFixedPosition(start_paragraph,start_textElement, start_elementChar);
        this.position1 = new ZLTextFixedPosition(end_paragraph, end_textElement, end_elementChar);
        this.position2 = new ZLTextFixedPosition(end2_paragraph, end2_textElement, end2_elementChar);
        myId = id;
        myBookId = bookId;
        myText = text;
        myCreationDate = creationDate;
        // 0 gives TYPE_LINE, and anything else, for example 5, gives TYPE_BRUSH.
        myType = type == 0 ? TYPE_LINE : TYPE_BRUSH;
        myTocText = tocName;
        myRemark = remark;
        myRemark1 = remark1;
        myRemark2 = remark2;
    }

    /**
     * Creates an unsaved selection, with id -1 and a creation date of now.
     */
    public BookSelectTxt(long bookId, String text, int type, ZLTextFixedPosition position0,
                         ZLTextFixedPosition position1, ZLTextFixedPosition position2, String remark, String remark1, String remark2) {
        // The cast requires the application instance to be a ReaderApp, and it throws otherwise.
        final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();
        this.position0 = position0;
        this.position1 = position1;
        this.position2 = position2;
        myId = -1;
        myBookId = bookId;
        myText = text;
        myCreationDate = new Date();
        myType = type == 0 ? TYPE_LINE : TYPE_BRUSH;
        // The chapter name is looked up once from the start position, so it stays fixed even if
        // the selection's positions are set later.
        myTocText = readerapp.getTocName(this.position0);
        myRemark = remark;
        myRemark1 = remark1;
        myRemark2 = remark2;

    }

    /**
     * Only the ids are set. Positions, text, date and remarks stay null and the type stays 0.
     */
    public BookSelectTxt(long id,long bookId) {
        myBookId = bookId;
        myId = id;
    }

    public ZLTextFixedPosition getPosition0() {
        return position0;
    }

    public void setPosition0(ZLTextFixedPosition position0) {
        this.position0 = position0;
    }

    public ZLTextFixedPosition getPosition1() {
        return position1;
    }

    public void setPosition1(ZLTextFixedPosition position1) {
        this.position1 = position1;
    }

    public ZLTextFixedPosition getPosition2() {
        return position2;
    }

    public void setPosition2(ZLTextFixedPosition position2) {
        this.position2 = position2;
    }

    public long getId() {
        return myId;
    }

    public long getBookId() {
        return myBookId;
    }

    public String getText() {
        return myText;
    }
    /**
     * Returns the same field as getId.
     */
    public long getMyId() {
        return myId;
    }

    public void setMyId(long myId) {
        this.myId = myId;
    }

    public void setText(String myText) {
        this.myText = myText;
    }

    public int getType() {
        return myType;
    }

    public void setType(int myType) {
        this.myType = myType;
    }

    /**
     * A missing date is replaced by a new current-time Date on every call without being stored, so
     * two calls can return different times.
     */
    public Date getCreationDate() {
        return myCreationDate == null ? new Date(System.currentTimeMillis()) : myCreationDate;
    }

    public void setCreationDate(Date myCreationDate) {
        this.myCreationDate = myCreationDate;
    }
    public String getMyTocText() {
        return myTocText;
    }

    public void setMyTocText(String myTocText) {
        this.myTocText = myTocText;
    }

    public void save() {
        // -1 means not yet stored: the record is inserted and the id the database returns is kept.
        // Any other id updates the existing record.
        if (myId != -1) {
            BooksDatabase.Instance().updateBookSelectTxt(this);
        } else {
            myId = BooksDatabase.Instance().saveBookSelectTxt(this);
        }
    }

    /**
     * Updates whatever the id is and returns the database's result, and unlike save it never
     * inserts.
     */
    public boolean update() {
        return BooksDatabase.Instance().updateBookSelectTxt(this);
    }

    /**
     * 删除该笔记数据
     */
    public void delete() {
        // An object still at id -1 has nothing stored, so the call does nothing.
        if (myId != -1) {
            BooksDatabase.Instance().deleteBookSelectTxt(this);
        }
    }
    /**
     * Sorts newest first, because bm1 is compared against bm0, the reverse of natural date order.
     * An object with no date counts as created at the moment of comparison.
     */
    public static class ByTimeComparator implements Comparator<BookSelectTxt> {
        public int compare(BookSelectTxt bm0, BookSelectTxt bm1) {
            return bm1.getCreationDate().compareTo(bm0.getCreationDate());
        }
    }

    /**
     * Returns the screen rectangle of the start element on the current page, or null if the page
     * has no laid-out elements or the start element is not on it.
     */
    public ZLTextSelectionModel.Location getStartPositionLocation() {
        ZLTextSelectionModel.Location rs = null;
        ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
        // position0 is wrapped in a BoundElement, and only its paragraph and element indexes are
        // read below.
        ZLTextPosition startPosition  = new ZLTextSelectionModel.BoundElement(this.getPosition0());
        ZLTextElementAreaVector areaVector = readerapp.BookTextView.myCurrentPage.TextElementMap;
        if (areaVector.isEmpty()) {
            return rs;
        }
        final int areaVectorSize = areaVector.size();

        for (int areaIndex = 0; areaIndex < areaVectorSize; ++areaIndex) {

            ZLTextElementArea area = areaVector.get(areaIndex);
            // The character offset is ignored and the first matching area wins. For example, a
            // start of (3, 7, 2) matches the first area of paragraph 3, element 7.
            if(area.getParagraphIndex()==startPosition.getParagraphIndex() && area.getElementIndex()==startPosition.getElementIndex()){
                rs = new ZLTextSelectionModel.Location();
                rs.startX = area.XStart;
                rs.startY = area.YStart;
                rs.endX = area.XEnd;
                rs.endY = area.YEnd;
                return rs;
            }

        }
        return rs;
    }

    @Override
    public String toString() {
        return "BookSelectTxt{" +
                "myBookId=" + myBookId +
                ", myRemark='" + myRemark + '\'' +
                ", myText='" + myText + '\'' +
                ", myCreationDate=" + myCreationDate +
                ", myType=" + myType +
                ", position0=" + position0 +
                ", position1=" + position1 +
                ", position2=" + position2 +
                ", myTocText='" + myTocText + '\'' +
                '}';
    }
}
