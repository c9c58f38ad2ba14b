/*
 * Carries a single image path for a question, option or analysis.
 */
package com.quamenix.info.libraryapi.net.bean;

public class ExamImage extends BaseBean {

    /**
     * imageUrl : /Public/Upload/QUAMENIX/Temp/Question/question_8790897.png
     */

    public String imageUrl;

}
