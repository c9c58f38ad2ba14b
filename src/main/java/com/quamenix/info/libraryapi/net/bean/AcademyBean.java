/*
 * Groups an academy's id and name with the list of its specialties.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class AcademyBean {

    public int acdemyId;
    public String acdemyName;

    public List<SpecialtyBean> specialtyList;
}
