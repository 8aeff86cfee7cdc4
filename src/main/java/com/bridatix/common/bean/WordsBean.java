package com.bridatix.common.bean;

/**
 * One piece of words in an AddPicAndMusicBean's list; no caller reads its content yet.
 */
public class WordsBean {
}
