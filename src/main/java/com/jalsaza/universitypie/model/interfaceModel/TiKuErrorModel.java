/*
 * Wraps a list of error-rate entries, each with a type, subject id, date and count, all held as
 * strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 错误率
 *
 */
public class TiKuErrorModel extends InterfaceResponseBase {
    public List<TiKuErrors> res;

    public static class TiKuErrors {
        public String type;
        public String subject_id;
        public String date;
        public String num;
    }

}
