package pagedata;

import java.util.List;

/**
 * No constructor or setter assigns title or items, so both stay null unless they are set by
 * reflection.
 */
public class ItemPage {

    private List<ItemDetail> items;

    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * May return null. The list is returned directly, so caller changes affect this page.
     */
    public List<ItemDetail> getItems() {
        return items;
    }

    /**
     * Sixteen string fields, each read only through its getter and null until assigned.
     */
    public static class ItemDetail {

        private String detailA;
        private String detailB;
        private String detailC;
        private String detailD;
        private String detailE;
        private String detailF;
        private String detailG;
        private String detailH;
        private String detailI;
        private String detailJ;
        private String detailK;
        private String detailL;
        private String detailM;
        private String detailN;
        private String detailO;
        private String detailP;

        public String getDetailE() {
            return detailE;
        }

        public String getDetailC() {
            return detailC;
        }

        public String getDetailA() {
            return detailA;
        }

        public String getDetailG() {
            return detailG;
        }

        public String getDetailI() {
            return detailI;
        }

        public String getDetailD() {
            return detailD;
        }

        public String getDetailL() {
            return detailL;
        }

        public String getDetailH() {
            return detailH;
        }

        public String getDetailO() {
            return detailO;
        }

        public String getDetailK() {
            return detailK;
        }

        public String getDetailN() {
            return detailN;
        }

        public String getDetailB() {
            return detailB;
        }

        public String getDetailM() {
            return detailM;
        }

        public String getDetailP() {
            return detailP;
        }

        public String getDetailF() {
            return detailF;
        }

        public String getDetailJ() {
            return detailJ;
        }

    }

}
