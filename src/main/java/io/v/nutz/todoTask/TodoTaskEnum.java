/*
 * Groups the codes that describe a to-do task: Priority and TaskType each pair a label with an
 * integer code, while TaskStatus is a plain list of state names.
 */
package io.v.nutz.todoTask;

public interface TodoTaskEnum {

    /**
     * 优先级 1特急2紧急3一般
     */
    enum Priority{
        /**
         * getValue gives the integer code, running from TJ at 1 to YB at 3.
         */
        TJ("特急",1),
        JJ("紧急",2),
        YB("一般",3);

        private final String desc;
        private final Integer value;

        public String getDesc() {
            return desc;
        }

        public Integer getValue() {
            return value;
        }


        Priority(String desc, Integer value) {
            this.desc = desc;
            this.value = value;
        }
    }


    /**
     * Task kinds, each with a label and an integer code from 1 to 3.
     */
    enum TaskType{
        DY("待阅",1),
        FF("分发",2),
        PT("普通",3);

        private final String desc;
        private final Integer value;

        public String getDesc() {
            return desc;
        }

        public Integer getValue() {
            return value;
        }

        TaskType(String desc, Integer value) {
            this.desc = desc;
            this.value = value;
        }
    }

    /**
     * 待办任务状态
     */
    enum TaskStatus{
        ACTIVE,            //激活（待处理）
        COMPLETE,         //完成
        ROLLBACK,        //回退
        ABORT,          //放弃
        TRANSFER,      //转办
        WITHDRAW,     //撤回
        DELEGATE;    //代理

        /**
         * The empty constructor adds nothing, so ordinal order follows declaration order, with
         * ACTIVE at 0.
         */
        TaskStatus(){
        }
    }

}
