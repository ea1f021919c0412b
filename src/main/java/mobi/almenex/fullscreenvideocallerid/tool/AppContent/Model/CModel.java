package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Model;

/**
 * One contact row of DBHelper: a name and a phone number.
 */
public class CModel {

    /**
     * A plain holder; both fields stay null until set.
     */
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
