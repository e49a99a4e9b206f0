/*
 * Holds the text details of one book. Every field is a String that starts null, is set through its
 * own setter and is not validated.
 */
package com.SmartHome.zhongnan.shengbike.entity;

/** 懒人听书的书籍信息 */
public class LrtsBookInfor {
    private String bookAnnouncer;
    private String bookAuthor;
    /**
     * The field is spelled bookDesription and its accessors match that spelling, so any mapping by
     * name, such as JSON, must use it too.
     */
    private String bookDesription;
    private String bookName;
    /**
     * bookPhoto is stored as given; nothing here checks that it is a valid path or URL.
     */
    private String bookPhoto;
    private String bookPlay;
    private String bookSections;
    private String bookType;

    public void setBookAnnouncer(String bookAnnouncer) {
        this.bookAnnouncer = bookAnnouncer;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookDesription() {
        return bookDesription;
    }

    public void setBookDesription(String bookDesription) {
        this.bookDesription = bookDesription;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookPhoto() {
        return bookPhoto;
    }

    public void setBookPhoto(String bookPhoto) {
        this.bookPhoto = bookPhoto;
    }

    public void setBookPlay(String bookPlay) {
        this.bookPlay = bookPlay;
    }

    public void setBookSections(String bookSections) {
        this.bookSections = bookSections;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }
}
