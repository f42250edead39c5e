/*
 * Job that posts an IntHolder with value 1 through SharedInstanceHolder, the event
 * postRefreshEvent sends.
 */
package unnamed;

final class PostRefreshEventTask extends Job {
    @Override
    public final void run() {
        IntHolder holder = new IntHolder();
        holder.value = 1;
        SharedInstanceHolder.getInstance().post(holder);
    }
}
