package app.ui;

//32단계 밝기 히스토그램에서 두 피크 사이의 경계 밝기값을 추정하는 클래스
public final class PeakFinder extends CheckSession {

    // 빈 바이트 배열 (buffer 초기값)
    public static final byte[] EMPTY_BYTES = new byte[0];

    public BitMatrix decoder;

    public byte[] buffer;

    // 32단계 히스토그램
    public final int[] field;


    public PeakFinder(ImageCrop modField) {
        super(modField);
        this.buffer = EMPTY_BYTES;
        this.field = new int[32];
    }

    // 히스토그램을 분석하여 두 피크 사이 골짜기의 밝기값(0~255 단위)을 반환
    public static int estimateOffset(int[] histogram) throws NotFoundException {
        // 최대 빈도수 위치와 값
        int firstPeakIdx = 0;
        int firstPeakVal = 0;

        int numBins = histogram.length;

        // 1단계: 히스토그램 전체 스캔하여 최대 빈도수 위치 탐색
        for (int i = 0; i < numBins; i++) {
            int value = histogram[i];
            if (value > firstPeakVal) {
                firstPeakIdx = i;
                firstPeakVal = value;
            }
        }

        // 2단계: 두 번째 피크 탐색
        // 첫 피크로부터의 거리 제곱에 빈도수를 곱한 값을 최대화함
        int weightedPeakIdx = 0;
        int weightedPeakVal = 0;

        for (int i = 0; i < numBins; i++) {
            int distance = i - firstPeakIdx;
            int weightedVal = (distance * distance) * histogram[i];
            if (weightedVal > weightedPeakVal) {
                weightedPeakIdx = i;
                weightedPeakVal = weightedVal;
            }
        }

        // 3단계: firstPeakIdx <= weightedPeakIdx 가 되도록 정렬
        if (firstPeakIdx > weightedPeakIdx) {
            int swap = firstPeakIdx;
            firstPeakIdx = weightedPeakIdx;
            weightedPeakIdx = swap;
        }

        // 4단계: 두 피크 간격이 numBins / 16 이하이면 대비 부족으로 실패
        if (weightedPeakIdx - firstPeakIdx <= numBins / 16) {
            throw NotFoundException.getInstance();
        }

        // 5단계: 두 피크 사이에서 낮고 두 번째 피크에 가까운 골짜기 탐색
        int bestCornerIdx = weightedPeakIdx - 1;
        int bestCornerVal = -1;

        for (int i = weightedPeakIdx - 1; i > firstPeakIdx; i--) {
            int d1 = i - firstPeakIdx;
            int d2 = weightedPeakIdx - i;

            int weightedVal = d1 * d1 * (firstPeakVal - histogram[i]) * d2;
            if (weightedVal > bestCornerVal) {
                bestCornerIdx = i;
                bestCornerVal = weightedVal;
            }
        }

        // 블록 인덱스(0~31)를 8배 곱해서 밝기값(0~255) 체계로 변환 후 리턴
        return bestCornerIdx << 3;
    }
}
