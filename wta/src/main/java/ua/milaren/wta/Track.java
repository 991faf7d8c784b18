package ua.milaren.wta;

import java.util.ArrayList;
import java.util.Date;

class Track {
	final int maxPossibleSpeedKmH = Math.max(80, MainActivity.maxPossibleSpeedKmH);

    String fileName;
    String filePath;

	boolean dataReady;			// флаг, данные разобраны и подсчитаны

	boolean parsedWithError; // флаг, данные разобраны с ошибкой
	String parseErrorText;

	// данные, полученные при разборе
	ArrayList<TrackLeg> trackSegm;					// точки, отрезки трека, последовательность - массив
	ArrayList<ArrayList> trackSegmList;
	protected int trackSegmentCount;
	float track_length;				// общая пройденнная длина трека
	float track_length5kmh;			// общая пройденнная длина трека (с порогом 5 км/ч)
	float track_planning;			// общая пройденнная трек глиссирования
    long pt_count, pt_count_good, pt_count_planning; // кол-во точек, ...
    int planning_count;													// кол-во.... точек ГЛИССИРОВАНИЯ
    float max_planning_run_length;										// самый длинный участок глиссирования
    Date max_planning_run_start;
    float max_planning_run_duration;									// , секунды

    float max_distance; //, m
    Loc maxDistLoc;

    float ms3;
    Date ms3_time;
    float ms5;
    Loc maxSpeed5Loc;

    int[] speedDistribution = new int[maxPossibleSpeedKmH + 1];			// распределение точек по скорости
    int speedDistributionLength;
    int speedDistribution5;
    int speedDistributionMaxValue;										// максимальное значение в speedDistribution[]

    int bearingResolution = 90;											// число секторов курса
    int[] bearingDistribution = new int[bearingResolution];				// распределение точек по курсу
    int bearingDistribMaxValue;											// максимальное значение в bearingDistribution[]
    float[] bearingAvgSpeed = new float[bearingResolution];				// средняя скорость на данном курсе
    float bearingMaxSpeedMaxValue;										// максимальное значение в bearingMaxSpeed[]
    float[] bearingMaxSpeed = new float[bearingResolution];				// максимальная скорость на данном курсе

	public void resetMeasurement() {
		dataReady = false;
		parsedWithError = false;
		parseErrorText = null;

		speedDistribution = new int[maxPossibleSpeedKmH];
		speedDistributionLength = 0;
		speedDistribution5 = 0;
		speedDistributionMaxValue = 0;
		bearingDistribution = new int[bearingResolution];
		bearingDistribMaxValue = 0;

		bearingAvgSpeed = new float[bearingResolution];
		bearingMaxSpeedMaxValue = 0;
		bearingMaxSpeed = new float[bearingResolution];

		// данные, полученные при разборе
		firstLoc = new Loc(360.0F, 360.0F, null);
		lastLoc = new Loc(360.0F, 360.0F, null);

		track_length = 0;
		track_length5kmh = 0;
		track_planning = 0;
		planning_count = 0;
		max_planning_run_length = 0;
		max_planning_run_start = null;
		max_planning_run_duration = 0;

		max_distance = 0;
		maxDistLoc = new Loc(360.0F, 360.0F, null);

		ms3 = 0;
		ms3_time = null;

		ms5 = 0;
		maxSpeed5Loc = new Loc(360.0F, 360.0F, null);

		pt_count = 0;
		pt_count_good = 0;
		pt_count_planning = 0;

		trackSegmentCount = 0;
		trackSegm = null;
		trackSegmList = null;
	}

	Loc firstLoc;
	Loc lastLoc;
	String lastAddress;

    public Track()
    {
		resetMeasurement();
    }

}
