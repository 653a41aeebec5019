/*
 * An xUtils entity whose only mapped column is the _id key, with no accessors.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public class QuestionnairePicture {

    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
}
