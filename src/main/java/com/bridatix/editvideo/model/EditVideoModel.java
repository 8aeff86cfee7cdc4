package com.bridatix.editvideo.model;

import com.bridatix.editvideo.contract.EditVideoContract;

/**
 * 编辑界面model层
 */
public class EditVideoModel implements EditVideoContract.Model {

}
