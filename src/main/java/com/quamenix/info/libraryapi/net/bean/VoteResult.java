package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

/**
 * @描述 [投票结果]
 */
public class VoteResult extends BaseBean {

    /**
     * total : 1
     * isPublish : true
     * statisticsList : [{"optionId":1,"optionName":"A","optionValue":"51e","isAnswer":"true","count":3}]
     */

    //投票总人数
    public int total;
    public List<VoteInfo> statisticsList;

    /**
     * Inner, non-static class, so it needs an enclosing VoteResult.
     */
    public class VoteInfo {
        /**
         * optionId : 1
         * optionName : A
         * optionValue : 51e
         * isAnswer : true
         * count : 3
         */

        public long optionId;
        public String optionName;
        public String optionValue;
        /**
         * isAnswer is text, as in the sample "true", so compare it as a string.
         */
        public String isAnswer;
        public int count;
    }
}
