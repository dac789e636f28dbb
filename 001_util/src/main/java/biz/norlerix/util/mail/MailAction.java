package biz.norlerix.util.mail;

/** Interface defining a MailAction */
interface MailAction {
  /**
   * Package-private, so only types in this package can implement it.
   */
  void execute();
}
