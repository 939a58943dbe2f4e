package esa.neliota.utilities;

public interface ProgressDisplayer {
	/**
	 * 
	 * Triggers the initialisation of the progress bar.
	 * 
	 * @param totalOperations : The total number of operations that will be
	 *            carried out by the process.
	 * @param barTitle : Title of the progress bar.
	 * 
	 */
	public void initialiseProgressBar(double totalOperations, String barTitle);

	/**
	 * Integer overload of the total operation count, with the bar's title.
	 */
	public void initialiseProgressBar(int totalOperations, String barTitle);

	public void displayProcessingStageInfo(String stageInfo);

	public void updateBar();

	/**
	 * Form taking a count of passed operations, beside the argument-free updateBar().
	 */
	public void updateBar(int passedOperations);

	public void setErrorState(String message);
}
