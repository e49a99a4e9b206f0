/*
 * Plain data holder for a parsed action: a name, three integer index lists and an integer oprate
 * value. It has a copy constructor, and its getters and setters do no checking.
 */
package com.SmartHome.zhongnan.util.Speech;

import java.util.List;

public class Action {
    private String name;
    private List<Integer>  index;
    private List<Integer>  left_index;
    private List<Integer>  right_index;
    private int oprate;
    public Action(){

    }
    /**
     * Copies field by field, but the three lists are copied as references. The new Action and the
     * source therefore share the same List objects, so a change to one list shows through both.
     */
    public Action(Action action){
        this.name=action.getName();
        this.index=action.getIndex();
        this.left_index=action.getLeft_index();
        this.right_index=action.getRight_index();
        this.oprate=action.getOprate();
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public List<Integer> getIndex() {
        return index;
    }
    public void setIndex(List<Integer> index) {
        this.index = index;
    }
    public List<Integer> getLeft_index() {
        return left_index;
    }
    public void setLeft_index(List<Integer> left_index) {
        this.left_index = left_index;
    }
    public List<Integer> getRight_index() {
        return right_index;
    }
    public void setRight_index(List<Integer> right_index) {
        this.right_index = right_index;
    }
    public int getOprate() {
        return oprate;
    }
    public void setOprate(int oprate) {
        this.oprate = oprate;
    }

}
