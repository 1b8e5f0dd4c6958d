/*
 * Sets the request method to "copy" and passes single and batch copy requests straight to the base
 * class's shared from/to request logic, so copying differs from its sibling actions only in that
 * method name.
 */
package com.baidu.frontia.module.personalstorage;

import java.util.List;

class FileCopyAction extends FileFromToAction {

    private static final String METHOD_COPY = "copy";
    FileCopyAction() {
        super(METHOD_COPY);
    }

    @Override
    protected FrontiaPCSActionInfo.PCSFileFromToResponse copyFile(String from, String to) {
        return super.performFromTo(from, to);
    }

    @Override
    protected FrontiaPCSActionInfo.PCSFileFromToResponse copyFiles(List<FrontiaPCSActionInfo.PCSFileFromToInfo> files) {
        return super.performFromTo(files);
    }
}
