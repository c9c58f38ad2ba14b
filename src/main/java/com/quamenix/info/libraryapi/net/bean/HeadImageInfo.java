/*
 * Holds a file URL and a file name for a head image.
 */
package com.quamenix.info.libraryapi.net.bean;

public class HeadImageInfo extends BaseBean {

    /**
     * fileName : 1511332817443429_FaceFusion_20171122114201.jpg
     */

    public String fileUrl;
    public String fileName;

}
