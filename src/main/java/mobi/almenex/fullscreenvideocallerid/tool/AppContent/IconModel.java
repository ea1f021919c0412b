/*
 * Pairs two drawable resource ids, one for the answer button and one for the decline button;
 * Utils.getIcons builds its twelve entries from these pairs.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent;

public class IconModel {

    int receiveIcon;
    int declineIcon;

    public IconModel(int receiveIcon, int declineIcon) {
        this.receiveIcon = receiveIcon;
        this.declineIcon = declineIcon;
    }

    public int getReceiveIcon() {
        return receiveIcon;
    }

    public void setReceiveIcon(int receiveIcon) {
        this.receiveIcon = receiveIcon;
    }

    public int getDeclineIcon() {
        return declineIcon;
    }

    public void setDeclineIcon(int declineIcon) {
        this.declineIcon = declineIcon;
    }
}
