package com.evnedor.pbsh.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description : 操作类型
 */
@Retention(value = RetentionPolicy.SOURCE)
public @interface ActionType {
    /**
     * 刷脸
     */
    int TYPE_FACE_DETECTION = 0;

    /**
     * 人证比对
     */
    int TYPE_PERSON_CARD = 1;
    /**
     * 照片比对
     */
    int TYPE_CAPTURE = 2;
    /**
     * 姓名人证比对
     */
    int TYPE_NAME_PERSON_CARD = 3;
}
