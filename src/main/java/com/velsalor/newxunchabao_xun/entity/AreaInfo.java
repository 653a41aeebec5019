/*
 * Holds one node of an area tree: identity and display fields, the leaf flag that
 * SelectAreaListAdapter reads, two UI flags and an optional list of child nodes. It is
 * Serializable, so it can go into a Bundle or Intent, and serializing a node also walks its
 * children field and writes the subtree.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 调研区域
 */
public class AreaInfo implements Serializable {

    private String id;
    /**
     * parentId and children both describe the tree; nothing in this class keeps them in step.
     */
    private String parentId;
    private String name;
    private int level;
    private String code;
    /**
     * SelectAreaListAdapter treats 0 as not a leaf and shows an arrow for it; any other value
     * hides the arrow.
     */
    private int isLeafNode;//是否叶子节点
    private int sort;
    /**
     * expanded and checked are plain flags set by callers; no code here changes them.
     */
    private boolean expanded;
    private boolean checked;
    private List<AreaInfo> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIsLeafNode() {
        return isLeafNode;
    }

    public void setIsLeafNode(int isLeafNode) {
        this.isLeafNode = isLeafNode;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<AreaInfo> getChildren() {
        return children;
    }

    public void setChildren(List<AreaInfo> children) {
        this.children = children;
    }
}
