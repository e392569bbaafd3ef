package menu;

public class AddCustomMenu {
}
