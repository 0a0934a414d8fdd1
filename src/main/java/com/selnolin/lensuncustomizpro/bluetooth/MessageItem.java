/*
 * Payload wrapper whose kind is set by the constructor used. Each constructor fills only its own
 * fields and sets mTYPE, so a reader must switch on mTYPE to learn whether text, data or dataByte
 * holds content; the remaining fields stay null.
 */
package com.selnolin.lensuncustomizpro.bluetooth;

public class MessageItem {

    public MessageItem(String data) {
        this.text = data;
        mTYPE = TYPE.STRING;
    }


    public MessageItem(char[] data){
        this.data = data;
        mTYPE = TYPE.CHAR;
    }

    public MessageItem(String fileName, byte[] data){
        this.text = fileName;
        this.dataByte = data;
        mTYPE = TYPE.FILE;
    }

    /**
     * Fills the same fields as the file constructor, but tags the item FILECUT.
     */
    public MessageItem(String fileName, byte[] data,boolean cut){
        this.text = fileName;
        this.dataByte = data;
        mTYPE = TYPE.FILECUT;
    }

    byte[] dataByte;
    String text;
    char[] data;
    TYPE mTYPE;
    enum TYPE{STRING,CHAR,FILE,FILECUT}


}
